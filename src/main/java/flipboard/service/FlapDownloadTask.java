/*
 * Fetches one URL into cacheFile, using ETag and Last-Modified values kept in shared preferences
 * to make the GET conditional. performRequest adds the conditional headers, executes the request,
 * then branches on whether the response has a Flipboard header and on its status code. New bodies
 * are written to a .new file that then replaces cacheFile, and the response validators are saved
 * under keys built from the path. Callers set listener, url and cacheFile before the run, because
 * listener is cleared when it ends.
 */
package flipboard.service;

import android.content.SharedPreferences;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.usage.UsageLogger;
import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a file from a Flipboard URL to the local cache. Files are re-downloaded only when
 * they've changed on the server (based on timestamps and etags.)
 */
final class FlapDownloadTask extends FlapTask {

    /**
     * Outcome sink: onResult(true) for a new file, onResult(false) for a 304, onError for a 418,
     * and onComplete for every other ending, including caught exceptions.
     */
    ResultCallback listener;
    String url;
    File cacheFile;
    boolean resolveUrl;
    final Flap flap;

    FlapDownloadTask(Flap flap, User user, boolean sign) {
        super(flap, user, sign);
        this.flap = flap;
    }

    @Override
    protected final void performRequest() {
        // use the final URL if we have one, or the raw URL
        String urlString = url;
        if (resolveUrl)
            urlString = flap.getResolvedUrl(url, user);
        // get the file
        try {
            Request.Builder builder1 = NetworkManager.instance.newRequestBuilder().url(urlString).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            String path = new URL(urlString).getPath();

            // conditional headers are only sent when a cached copy exists
            boolean exists = (cacheFile != null && cacheFile.exists());

            // use our etag and timestamp to only GET recently expired resources
            String etagKey = null;
            String timestampKey = null;
            if (path != null) {
                etagKey = "ETag-" + path;
                timestampKey = "LastModified-" + path;
            }
            String etag = null;
            // Validators are sent only when the cached file is present, so a 304 never stands for
            // a copy that is not on disk.
            if (exists && etagKey != null) {
                etag = FlipboardManager.sharedInstance.prefs.getString(etagKey, null);
            }
            if (etag != null) {
                builder1.header("If-None-Match", etag);
            }

            String timestamp = null;
            if (exists && timestampKey != null) {
                timestamp = FlipboardManager.sharedInstance.prefs.getString(timestampKey, null);
            }
            if (timestamp != null) {
                builder1.header("If-Modified-Since", timestamp);
            }

            Response res = Flap.execute(builder1.build(), enabled);

            // A response with neither header is treated as not coming from Flipboard servers: its
            // body is read and discarded, the cache and the saved validators stay as they are, and
            // only onComplete is called.
            if (!res.headers().names().contains("X-Flipboard-Server") && !res.headers().names().contains("x-amz-meta-flipboard")) {
                Log.main.warn("Response does not have Flipboard headers, must have been captured by a login screen on the network");
                StringBuilder list = new StringBuilder();
                for (String header : res.headers().names()) {
                    list.append(header);
                    list.append(", ");
                }
                InputStream inputStream = NetworkManager.instance.openStream(res);
                try {
                    while (inputStream.read() >= 0)
                        ;
                } finally {
                    inputStream.close();
                }
                listener.onComplete();
            } else {
                // download to temporary file so that we don't overwrite good data
                File tempCacheFile = new File(cacheFile.toString() + ".new");
                InputStream inputStream = NetworkManager.instance.openStream(res);
                try {
                    // A 304 means the cached copy is still current; its modification time is set
                    // to now, and onResult(false) says no new content arrived.
                    if (res.code() == 304) {
                        cacheFile.setLastModified(System.currentTimeMillis());
                        listener.onResult(false);
                    } else if (res.code() == 418) { // I'm a teapot
                        // A 418 carries its reason in X-Flipboard-Reason, with a fixed maintenance
                        // message used when that header is absent.
                        String reason = res.header("X-Flipboard-Reason");
                        if (reason == null) {
                            reason = "service down for maintenance";
                        }
                        listener.onError(reason);
                    } else if (res.code() == 200) {
                        // The body is copied in 1024-byte chunks into the .new file, so a failed
                        // transfer leaves the existing cache file intact.
                        FileOutputStream out = new FileOutputStream(tempCacheFile);
                        try {
                            byte buffer[] = new byte[1024];
                            int n;
                            while ((n = inputStream.read(buffer, 0, buffer.length)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                        }

                        // move temporary file to final location
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                        // If the rename fails, no validators are written and the caller only gets
                        // onComplete.
                        if (!tempCacheFile.renameTo(cacheFile)) {
                            listener.onComplete();
                        } else {
                            // The validators are replaced together with the file, and a missing
                            // header removes the old key so a stale value is not sent next time;
                            // commit writes synchronously before onResult(true).
                            SharedPreferences.Editor editor = FlipboardManager.sharedInstance.prefs.edit();

                            String lastModified = res.header("Last-Modified");
                            if (lastModified != null) {
                                editor.putString(timestampKey, lastModified);
                            } else {
                                editor.remove(timestampKey);
                            }

                            String responseEtag = res.header("Etag");
                            if (responseEtag != null) {
                                editor.putString(etagKey, responseEtag);
                            } else {
                                editor.remove(etagKey);
                            }

                            editor.commit();
                            listener.onResult(true);
                        }
                    } else {
                        // Any other status, such as 404 or 500, leaves the cache alone and ends
                        // with onComplete.
                        listener.onComplete();
                    }
                } finally {
                    inputStream.close();
                }
            }
        } catch (NetworkManager$BaseException e) {
            // Network-layer failures end quietly with onComplete and no log entry.
            listener.onComplete();
        } catch (IOException e) {
            Flap.log.warn("%-E", e);
            listener.onComplete();
        } catch (ArrayIndexOutOfBoundsException e) {
            // An ArrayIndexOutOfBoundsException in the run is logged, reported through onComplete
            // and recorded as an unwanted usage event.
            Flap.log.warn("%-E", e);
            listener.onComplete();
            UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "NetworkInputStream_read_exception");
        } finally {
            // The callback is dropped after every run, including failed ones, so a reused task
            // needs a new listener before performRequest runs again.
            listener = null;
        }
    }

}
