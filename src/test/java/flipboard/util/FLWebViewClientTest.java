/*
 * Drives the app's web view client directly against a real first-run screen. One test checks that
 * tapped links are handled by starting the right screens. The other checks that a request is
 * served from disk once the download cache holds the file. open sets up the screen and then
 * empties its queue of started activities. After that, every activity started during a test comes
 * from the client.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.MainActivity;
import flipboard.activities.VideoActivity;
import flipboard.io.Download;
import flipboard.io.DownloadCache;
import flipboard.io.DownloadTask;
import flipboard.testing.AppHost;

/** Links tapped in the app's web views, and the files the web views are served from the download cache. */
@RunWith(RobolectricTestRunner.class)
public class FLWebViewClientTest {
    /**
     * The activity is only a host here: it gives a context, and its shadow records what the client
     * starts.
     */
    private FirstRunActivity activity;
    private ShadowActivity shadow;
    private FLWebViewClient client;
    private WebView view;

    @Before
    public void open() throws Exception {
        AppHost.pointAtLocalServer();
        activity = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        shadow = shadowOf(activity);
        // Pops every start the screen made on its own, so getNextStartedActivity later returns
        // only the client's.
        while (shadow.getNextStartedActivity() != null) {
            // whatever the screen started itself
        }
        // The second constructor argument is passed as null.
        client = new FLWebViewClient(activity, null);
        view = new WebView(activity);
    }

    @Test
    public void linksAreRouted() {
        // True means the client took the link, so the web view does not load it.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.youtube.com/watch?v=abc123"));
        Intent video = shadow.getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The web link comes wrapped in a flvideo URI, passed as the parcelable extra "uri".
        assertEquals("flvideo://video?url=https://www.youtube.com/watch?v=abc123", video.getParcelableExtra("uri").toString());

        assertTrue(client.shouldOverrideUrlLoading(view, "flipboard://showsearch?term=robots"));
        // Besides starting search, the client loads this script URL into the view.
        assertEquals("javascript:FLBridge.setReady(true);", shadowOf(view).getLastLoadedUrl());
        Intent search = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), search.getComponent().getClassName());
        // Search opens the main screen on tab 2 with the term as its text.
        assertEquals(2, search.getIntExtra("key_start_tab", -1));
        assertEquals("robots", search.getStringExtra("key_search_text"));

        // a store link goes to the app that takes it; unknown schemes and local files go nowhere
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=some.app"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "store.app.Details";
        // Without this registration the package manager would find no activity for the store link.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=some.app"));
        Intent external = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("market://details?id=some.app", external.getDataString());
        // Both of these are also taken, returning true, yet they start nothing.
        assertTrue(client.shouldOverrideUrlLoading(view, "ftp://files.example/a.zip"));
        assertTrue(client.shouldOverrideUrlLoading(view, "file:///sdcard/a.html"));
        // The store intent was already popped, so null shows that the ftp and file links started
        // no activity.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void cachedImagesAreServedFromDisk() throws Exception {
        // An image served by the local server.
        String url = AppHost.server().getBaseUrl() + "/images/travel-2.png";
        // Null tells the web view to fetch the URL itself. Nothing is on disk yet.
        assertNull("served before it was cached", client.shouldInterceptRequest(view, url));

        // The file is queued for the download cache.
        Download download = DownloadCache.instance.enqueue(url, true, false);
        // This observer ignores every message. Readiness is polled through isReady.
        DownloadTask task = new DownloadTask(100) {
            @Override
            public void onMessage(Object sender, Object status, Object arg) {
            }
        };
        download.addObserver(task);
        // Waits up to 15 seconds for the download to finish.
        assertTrue(AppHost.settleUntil(download::isReady, 15000));
        download.removeObserver(task);
        // Reads the cached bytes through the download's failure field as it stands, then releases
        // the download.
        byte[] cached = Files.readAllBytes(download.failure.getFile().toPath());
        download.release();

        // The same URL is now answered from the cache on disk.
        WebResourceResponse response = client.shouldInterceptRequest(view, url);
        assertNotNull(response);
        assertEquals("image/png", response.getMimeType());
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                served.write(buffer, 0, n);
            }
        }
        // Only the lengths are compared: the served stream must be as long as the cached file.
        assertEquals(cached.length, served.size());
    }
}
