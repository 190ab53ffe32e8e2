/*
 * Checks, under Robolectric, that saving an item's picture downloads it into the public Downloads
 * folder, records it in a test media store and posts a notification whose tap opens the file. A
 * picture the server can't supply brings up the retry dialog instead. The test points the app at
 * the local server and registers the MediaStore provider under the media authority. It then starts
 * a first-run activity to act as the context and calls the saver. It waits with
 * AppHost.settleUntil because the download and the notification arrive asynchronously.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import flipboard.activities.FirstRunActivity;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.testing.AppHost;

/** Saving an item's picture to the public Downloads folder, as the item menu's "save image" does. */
@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {

    /**
     * Builds the minimal item the saver reads: an id, a type, a title and the large image URL,
     * which is the only image field set.
     */
    private static FeedItem item(String imageUrl) {
        FeedItem item = new FeedItem();
        item.id = "sci-2";
        item.type = "post";
        item.title = "Ice cores from the far north";
        item.image = new Image();
        item.image.largeURL = imageUrl;
        return item;
    }

    /**
     * The media store as a device gives it to an app that targets API 22, which may still name the
     * file it adds; the host's own media store refuses that to every app.
     */
    public static class MediaStore extends ContentProvider {
        /**
         * Every ContentValues the saver inserts, in order. The list is static so the test can read
         * it after the framework-created provider instance has done its work, and it is cleared at
         * the start of each test because it outlives a single run.
         */
        static final List<ContentValues> added = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            added.add(values);
            // Returns the given URI with the 1-based insert count appended, so each added file
            // gets its own row URI; the first insert ends in /1, the second in /2.
            return Uri.withAppendedPath(uri, String.valueOf(added.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // No rows are ever served; the test only checks what gets inserted.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pictureIsSavedAndAnnounced() throws Exception {
        AppHost.pointAtLocalServer();
        // Cleared before registering because the static list would otherwise still hold rows from
        // an earlier test in the same JVM, and the get(0) checks below would read the wrong row.
        MediaStore.added.clear();
        // Registers the provider under the media authority so the saver's inserts land in added
        // rather than in the host's own store.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        FirstRunActivity activity = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        // The shadow lets the test look up a posted notification by its id.
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        String base = AppHost.server().getBaseUrl();

        ImageSaver.saveImage(activity, item(base + "/images/sci-2.png"), null);
        // The save runs off the calling thread; settleUntil keeps running queued work until a
        // notification with this id appears or 15 seconds pass.
        assertTrue("not announced", AppHost.settleUntil(() -> notifications.getNotification(522592) != null, 15000));
        Notification saved = notifications.getNotification(522592);
        // The notification's tap intent carries the saved file's path as its data URI, which is
        // how the test locates the file on disk.
        Intent view = shadowOf(saved.contentIntent).getSavedIntent();
        File file = new File(view.getData().getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        assertTrue(file.length() > 0);
        assertNotNull(saved.extras.get(Notification.EXTRA_PICTURE));
        // The media-store row must name the same absolute path in _data and record the PNG MIME
        // type; this provider accepts _data, which the host's store would refuse.
        assertEquals(file.getAbsolutePath(), MediaStore.added.get(0).getAsString("_data"));
        assertEquals("image/png", MediaStore.added.get(0).getAsString("mime_type"));

        // a picture that can't be had brings the retry question
        ImageSaver.saveImage(activity, item(base + "/images/none.png"), null);
        // The server has no such image, so the failure path must show a dialog fragment tagged
        // save_failed instead of a notification.
        assertTrue("no retry offered", AppHost.settleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("save_failed") != null, 15000));
    }
}
