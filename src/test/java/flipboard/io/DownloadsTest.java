/*
 * Tests the app's network layer and its two caches against the local server.
 * requestsGoThroughTheNetworkManager covers response decoding, refusal while the data-use question
 * is open, and failure when offline. downloadsAreCachedOnDiskAndDecoded fetches images through the
 * download cache and checks the file on disk against the bytes the server sends. It then decodes
 * the image through the bitmap cache and checks that purging removes only unheld files. fetch
 * observes a download the way image views do and waits for a final status.
 */
package flipboard.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.FlipboardApplication;
import flipboard.json.JsonMapper;
import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/** The networking core, the disk download cache and the bitmap cache, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Filled before each test; image and API URLs are built from it.
     */
    private String base;

    @Before
    public void start() throws Exception {
        // The app is pointed at the local server and allowed to settle before any request is made.
        AppHost.pointAtLocalServer();
        AppHost.settle();
        base = AppHost.server().getBaseUrl();
    }

    /** Waits for the download to finish the way the app's image views do, through a task. */
    private static Download fetch(String url) {
        Download download = DownloadCache.instance.enqueue(url, true, false);
        // A one-element array lets the anonymous observer hand back the last status it saw.
        final Download$Status[] last = new Download$Status[1];
        DownloadTask task = new DownloadTask(100) {
            @Override
            public void onMessage(Object sender, Object status, Object arg) {
                last[0] = (Download$Status) status;
            }
        };
        download.addObserver(task);
        // Any status declared after Loading counts as finished, including failures; the wait gives
        // up after fifteen seconds.
        AppHost.settleUntil(() -> last[0] != null && last[0].ordinal() > Download$Status.Loading.ordinal(), 15000);
        // The observer is removed so it stops receiving messages once the test has its status.
        download.removeObserver(task);
        return download;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns zero or less, then closes the stream it was given.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void requestsGoThroughTheNetworkManager() throws Exception {
        NetworkManager network = NetworkManager.instance;
        Request request = network.newRequestBuilder().url(base + "/v1/static/config.json").build();
        // The same request is sent later with true, which goes through even while the data-use
        // question is open.
        Response response = network.execute2(request, false);
        assertEquals(200, response.code());
        // The config is read through openStream, the same path that decodes compressed bodies
        // below.
        FLObject config = JsonMapper.fromJson(network.openStream(response), FLObject.class);
        assertEquals(base + "/usage", config.getString("UsageV2Host"));

        // compressed replies are unpacked; an encoding the app can't read is refused
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write("{\"a\":1}".getBytes("UTF-8"));
        }
        // The response is built by hand, so openStream's gzip handling is tested without the
        // server.
        Response gzipped = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200)
                .header("Content-Encoding", "gzip").body(ResponseBody.create(MediaType.parse("application/json"), zipped.toByteArray())).build();
        assertEquals("{\"a\":1}", new String(read(network.openStream(gzipped)), "UTF-8"));
        try {
            // Only the Content-Encoding header changes, and an encoding other than gzip must raise
            // IOException.
            network.openStream(gzipped.newBuilder().header("Content-Encoding", "br").build());
            fail("unknown encoding read");
        } catch (IOException expected) {
        }

        // nothing goes out while the data-use question is open, unless the call is allowed to
        FlipboardManager.sharedInstance.shouldShowDataUseDialog = true;
        try {
            network.execute2(request, false);
            fail("request sent before the data-use answer");
        } catch (IOException expected) {
        }
        // With true the request goes out and succeeds even though the flag is still set.
        assertEquals(200, network.execute2(request, true).code());
        FlipboardManager.sharedInstance.shouldShowDataUseDialog = false;

        // offline, the call fails as no network
        ConnectivityManager connectivity = (ConnectivityManager) FlipboardApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network alone is not enough; the broadcast and settle let the app
        // notice it is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FlipboardApplication.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.settle();
        assertFalse(network.isOnline());
        try {
            network.execute2(request, false);
            fail("request sent offline");
        } catch (NetworkManager$NoNetworkException expected) {
        }
    }

    @Test
    public void downloadsAreCachedOnDiskAndDecoded() throws Exception {
        String url = base + "/images/food-1.png";
        Download download = fetch(url);
        assertTrue(download.toString(), download.isReady());
        // The cache entry comes from the download's failure field; its type and its 320 by 200
        // size come from the PNG that was fetched.
        ImageSource entry = download.failure;
        assertEquals("image/png", entry.getContentType());
        assertEquals(320, entry.getWidth());
        assertEquals(200, entry.getHeight());
        // The bytes read straight from the network must match the cached file byte for byte.
        byte[] served = read(network(url));
        assertArrayEquals(served, Files.readAllBytes(entry.getFile().toPath()));

        // The bitmap is decoded from the cached download; the copy is measured, and the cached
        // bitmap is released.
        CachedBitmap bitmap = BitmapCache.instance.getDownloadEntry(download, false);
        Bitmap copy = bitmap.copy();
        assertEquals(320, copy.getWidth());
        assertEquals(200, copy.getHeight());
        bitmap.release();

        // a finished download let go of is ready at once when asked again, from the disk cache;
        // this picture comes gzipped a few bytes longer than it is
        String other = base + "/images/sci-2.png";
        Download first = fetch(other);
        assertTrue(first.toString(), first.isReady());
        ImageSource otherEntry = first.failure;
        // Releasing the download lets the cache drop it, which the purge below relies on.
        first.release();
        // With false the already-cached file is ready at once, with no wait.
        Download again = DownloadCache.instance.enqueue(other, false, false);
        assertTrue(again.isReady());
        again.release();

        // purged, files no one holds are gone, and the next ask downloads again; held ones stay
        DownloadCache.instance.purgeTo(0);
        assertFalse(otherEntry.getFile().exists());
        assertTrue(entry.getFile().exists());
        Download purged = DownloadCache.instance.enqueue(other, false, false);
        // Once its file is purged, the picture is not ready and has to be fetched again.
        assertFalse(purged.isReady());
        purged.release();

        Download missing = fetch(base + "/images/nobody.png");
        // A server 404 must end in the NotFound status, which fetch treats as finished because it
        // comes after Loading.
        assertEquals(Download$Status.NotFound, missing.status);
        missing.release();
    }

    private static InputStream network(String url) throws IOException {
        NetworkManager network = NetworkManager.instance;
        return network.openStream(network.execute2(network.newRequestBuilder().url(url).build(), false));
    }
}
