/*
 * Observes an image Download. Once the status is Ready, it copies the downloaded file into the
 * public Downloads directory, adds it to the media store, and posts a notification with view and
 * share actions and the image as a big picture. Success then runs SaveSuccessRunnable on the UI
 * thread. A Failed, NotFound or Timeout status, or an IOException while saving, runs
 * SaveFailureRunnable, which offers a retry. Any other status is ignored and the callback keeps
 * waiting.
 */
package flipboard.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.CoverHelper;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.io.DownloadTask;
import flipboard.io.ImageSource;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.UrlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

final class SaveImageCallback extends DownloadTask {
    /**
     * Starts equal to the 500 passed to the DownloadTask constructor; RetryDialogListener
     * increments it on each retry and passes the result to setPriority.
     */
    int timeoutMs = 500;
    final FeedItem item;
    final FlipboardActivity activity;
    final FlipboardManager manager;

    SaveImageCallback(FeedItem item, FlipboardActivity activity, FlipboardManager manager) {
        super(500);
        this.item = item;
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public final void onMessage(Object anObject, Object anObject2, Object anObject3) {
        // The arguments arrive untyped as download, status and image source, in that order; any
        // other types make these casts throw.
        Download download = (Download) anObject;
        Download$Status status = (Download$Status) anObject2;
        ImageSource source = (ImageSource) anObject3;

        // Declared outside the try so the finally block can close them.
        FileChannel src = null, dst = null;

        if (status == Download$Status.Ready) {
            // Detached first, so a Ready status is acted on only once by this observer.
            download.removeObserver(this);

            try {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // If the directory is missing and can't be created, the copy and notification are
                // skipped.
                if (dir.exists() || dir.mkdirs()) {
                    // internal file name
                    String name = source.getFile().getName();

                    // append mime type extension
                    String mimeType = source.getContentType();
                    String fileExtension = null;
                    // For example, a content type of "image/png" adds ".png", while a null or
                    // non-image type adds no extension.
                    if (mimeType != null && mimeType.contains("image/")) {
                        fileExtension = ImageSaver.getFileExtension(mimeType);
                    }
                    if (fileExtension != null) {
                        name += fileExtension;
                    }

                    File file = new File(dir, name);
                    // A false result for an existing file is ignored; the FileOutputStream below
                    // truncates the file either way.
                    file.createNewFile();

                    // Copy the file to the directory
                    src = new FileInputStream(source.getFile()).getChannel();
                    dst = new FileOutputStream(file).getChannel();
                    // Copies src.size() bytes, starting at position 0 of the new file.
                    dst.transferFrom(src, 0, src.size());

                    // Add to media store
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, CoverHelper.getCoverTitle(item));
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, CoverHelper.getCoverTitle(item));
                    values.put(MediaStore.Images.Media.DESCRIPTION, item.description);
                    values.put(MediaStore.Images.Media.MIME_TYPE, UrlUtil.getMimeType(source.getFile()));
                    File parent = file.getParentFile();
                    String path = parent.getAbsolutePath().toLowerCase();
                    String name2 = parent.getName().toLowerCase();
                    // The bucket id is the hash of the lower-cased parent path, so every file
                    // saved in the same folder shares one bucket.
                    values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
                    values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name2);
                    values.put(MediaStore.Images.Media.SIZE, file.length());
                    // The raw file-path column of the media store, written by its literal name.
                    values.put("_data", file.getAbsolutePath());
                    FlipboardApplication.instance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    // Show notification
                    Uri savedFileUri = Uri.fromFile(file);

                    // Intent to view the saved image
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(savedFileUri, "image/*");
                    // Both PendingIntents use request code 0 and flags 0, but their actions
                    // differ, so they stay distinct.
                    PendingIntent pendingIntentView = PendingIntent.getActivity(activity, 0, intent, 0);

                    // Intent to share the saved image
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, savedFileUri);
                    PendingIntent pendingIntentShare = PendingIntent.getActivity(activity, 0, shareIntent, 0);

                    // Decoding happens after the copy and media-store insert, so an undecodable
                    // file stays on disk and in the media store, while the save takes the failure
                    // path.
                    Bitmap savedImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (savedImage == null) {
                        throw new IOException("Image could not be decoded");
                    }

                    NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(activity)
                                    .setContentIntent(pendingIntentView)
                                    .setAutoCancel(true) // Dismiss the notification on click
                                    .setContentTitle(activity.getString(R.string.save_image_success))
                                    .addAction(R.drawable.abc_ic_menu_share_mtrl_alpha, activity.getString(R.string.share_button), pendingIntentShare)
                                    .setSmallIcon(R.drawable.flipboard_status_bar)
                                    .setColor(activity.getResources().getColor(R.color.brand_red));

                    // square thumbnail as the large icon, the full image as the big picture
                    NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
                    // cropToSquare gives a centered square of at most 512 pixels for the large
                    // icon.
                    bigPicStyle.bigLargeIcon(ImageSaver.cropToSquare(savedImage));
                    bigPicStyle.bigPicture(savedImage);
                    // The notification is posted under a fixed id, so each new save replaces the
                    // previous notification.
                    notificationBuilder.setStyle(bigPicStyle);

                    ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).notify(522592, notificationBuilder.build());
                }
                // UI work is handed to the manager's UI thread instead of being done in this
                // callback.
                manager.runOnUiThread(new SaveSuccessRunnable(this));
            } catch (IOException e) {
                Log.mainLog.warn("%-e", e);
                // Report the failure on the UI thread with the same retry prompt as a failed download.
                manager.runOnUiThread(new SaveFailureRunnable(this, this));
            } finally {
                try {
                    src.close();
                    dst.close();
                } catch (Exception e) {
                    Log.mainLog.warn("%-e", e);
                }
            }
        } else if (status == Download$Status.Failed || status == Download$Status.NotFound || status == Download$Status.Timeout) {
            // These statuses lead to the retry prompt; the observer stays attached so a retry can
            // still receive Ready.
            manager.runOnUiThread(new SaveFailureRunnable(this, this));
        }
    }
}
