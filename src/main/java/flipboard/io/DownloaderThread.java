/*
 * A worker thread that takes downloads from the shared queue and fetches them over HTTP into the
 * cache. Each pass takes the head of the queue if its priority and the Wi-Fi rule suit this
 * thread; otherwise the thread waits on the queue, and the first time it goes idle after a
 * download it runs one size trim. A fetch streams the body into a .tmp file under baseDir for at
 * most three attempts, asking for the remaining bytes with a Range header when some are already
 * written. It then works out the content type, expiry and image bounds, moves the file into the
 * download directory, writes the database row and index entry, and marks the download Ready.
 * Errors map to Paused, Timeout, Failed or NotFound.
 */
package flipboard.io;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Process;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.toolbox.StringUtil;
import flipboard.toolbox.UrlUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class DownloaderThread extends Thread {
    /**
     * Only the priority thread can accept downloads below priority 25, and only while Wi-Fi is
     * connected.
     */
    final boolean priority;
    final DownloadCache owner;
    /**
     * True for the Wi-Fi-only threads, which take work only while Wi-Fi is connected.
     */
    final boolean networkOnly;

    DownloaderThread(DownloadCache cache, String name, boolean isPriority, boolean wifiOnly) {
        super(name);
        this.owner = cache;
        this.priority = isPriority;
        this.networkOnly = wifiOnly;
    }

    @Override
    public final void run() {
        // Lowers this thread to Android's background scheduling priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        boolean notifyCleanerThread = false;
        // Starts true so the first idle pass runs a trim; it is set again after every download
        // attempt.
        boolean downloadedFiles = true;

        try {
            // Each pass picks the threshold again: non-priority threads, and the priority thread
            // off Wi-Fi, take only downloads with priority 25 or more. A priority 10 download
            // therefore waits until the priority thread sees Wi-Fi.
            while (!owner.stopped) {

                // Lowest priority this thread accepts
                int minPriority = this.priority && NetworkManager.instance.isWifiConnected() ? 0 : 25;

                // Try to clean up a little bit
                if (notifyCleanerThread) {
                    // trimIfOverLimit repeats this test; this outer check just skips the call when
                    // under the limit.
                    if (owner.totalSize > owner.maxSize) {
                        owner.trimIfOverLimit();
                    }

                    notifyCleanerThread = false;
                    // Clearing cleaning lets another idle thread take the next trim once it has
                    // downloaded something.
                    owner.cleaning = false;
                    downloadedFiles = false;
                }

                // Get first item in queue if it is of the right priority
                Download d = null;
                // Only the head of the queue is examined; if it does not suit this thread, the
                // thread idles even when later items would suit it.
                synchronized (owner.queue) {
                    // No work to wait for ?
                    boolean isIdle = owner.queue.isEmpty();

                    // Getting idle and offline type task ?
                    if (!isIdle) {

                        // Not in priority thread ?
                        if (owner.queue.first().priority >= minPriority) {
                            // Offline type (wifi only) task ?
                            if (!networkOnly || NetworkManager.instance.isWifiConnected()) {
                                d = owner.queue.first();
                                // Removing the download under the queue lock means only one worker
                                // takes it.
                                owner.queue.remove(d);
                                // We got some work to do
                            } else {
                                isIdle = true;
                            }
                        } else {
                            isIdle = true;
                        }
                    }

                    // Idle ?
                    if (isIdle) {
                        if (downloadedFiles && !owner.cleaning) {
                            // Setting cleaning under the queue lock means only one idle thread
                            // takes the trim at a time. The continue returns to the top of the
                            // loop, where the trim runs outside the lock.
                            owner.cleaning = true;
                            notifyCleanerThread = true;
                            continue;
                        } else {
                            // wait releases the queue lock. After up to one second the thread
                            // checks again; if there is still nothing it can take, it blocks until
                            // enqueue, pause or resume calls notifyAll.
                            owner.waitingThreads++;

                            // Try on network connection
                            owner.queue.wait(1000);
                            boolean trySingleRequest = false;
                            if (owner.queue.isEmpty()) {
                                trySingleRequest = true;
                            } else if (owner.queue.first().priority < minPriority || networkOnly && !NetworkManager.instance.isWifiConnected()) {
                                trySingleRequest = true;
                            }
                            if (trySingleRequest) {
                                Thread.currentThread().getName();
                                // An interrupt during either wait leaves the loop through the
                                // outer catch and ends the thread.
                                owner.queue.wait();
                            }
                            owner.waitingThreads--;
                            continue;
                        }
                    }
                }

                // if image has been downloaded by other worker thread
                synchronized (d) {
                    // Another worker may have fetched this download, or enqueue may have made it
                    // Ready from the cache. Any status whose enum position is at or after Ready is
                    // skipped.
                    if (d.status.ordinal() >= Download$Status.Ready.ordinal()) {
                        continue;
                    }
                }

                // Need to download for real
                String name = Thread.currentThread().getName();
                String url = d.key;
                String hash = StringUtil.hash(url);
                // The timestamp keeps each fetch's temp name distinct, and the .tmp suffix matches
                // what TempFileCleanupThread deletes.
                File file = new File(owner.baseDir, hash + "." + System.currentTimeMillis() + ".tmp");
                long start = System.currentTimeMillis();
                d.setStatus(Download$Status.Loading, null);

                // Counts the bytes in the temp file. It is the Range start on a later attempt and
                // the stored contentLength on success.
                long offset = 0;

                outer:
                for (int attempt = 0; ; attempt++) {
                    try {

                        // Paused ?
                        if (attempt > 0 && !d.isStillWanted()) {
                            // From the second attempt on, when isStillWanted returns false, the
                            // download is set Paused and put back on the queue instead of being
                            // fetched.
                            d.setStatus(Download$Status.Paused, null);
                            synchronized (owner.queue) {
                                owner.queue.add(d);
                            }
                            break;
                        }

                        // Failed too many times
                        if (attempt > 2) {
                            // Attempts 0, 1 and 2 are allowed; a fourth pass marks the download
                            // Failed.
                            d.setStatus(Download$Status.Failed, null);
                            break;
                        }

                        long rtt1 = System.currentTimeMillis();
                        Request.Builder builder = NetworkManager.instance.newRequestBuilder()
                                .url(FlipboardUtil.rewriteCdnUrl(url, false))
                                .header("Content-Encoding", "deflate");

                        if (offset > 0) {
                            Object[] messageArgs = {name, url, file, file.length()};
                            // Asks only for the bytes not yet written; an offset of 5000 sends
                            // "Range: bytes=5000-".
                            builder.header("Range", "bytes=" + offset + "-");
                        }

                        // Execute request adding HTTP headers
                        Request request = builder.build();
                        Response response = NetworkManager.instance.execute2(request, false);
                        // Only 200 (full body) and 206 (partial body) are accepted; any other code
                        // marks the URL NotFound with no retry.
                        if (response.code() != 200 && response.code() != 206) {
                            // Ops, something went wrong; Change url status to NotFound
                            DownloadCache.LOG.warn("%s: unexpected response: %s, url=%s, file=%s", name, response.message(), url, file);
                            file.delete();
                            d.setStatus(Download$Status.NotFound, null);
                            if (DownloadCache.LOG.enabled) {
                                FlipboardUtil.logOkHttpRequest(request);
                                FlipboardUtil.logOkHttpResponse(response);
                            }
                            break outer;
                        }

                        // Check Content-Length if any and reject if too big
                        long contentLength = -1;
                        String contentLengthStr = response.header("Content-Length");
                        if (contentLengthStr != null) {
                            // Parsed as an int; a value that is not a number or that overflows int
                            // throws and ends in the Throwable handler as Failed.
                            contentLength = Integer.valueOf(contentLengthStr);

                            // Limit to 100 MB
                            if (contentLength > 100 * 1024 * 1024) {
                                // 100 * 1024 * 1024 = 104,857,600 bytes; a larger body is refused
                                // as NotFound before any data is read.
                                DownloadCache.LOG.warn("%s: content too big: url=%s, clen=%,d", name, url, file, contentLength);
                                file.delete();
                                d.setStatus(Download$Status.NotFound, null);
                                break;
                            }
                        }

                        long rtt = System.currentTimeMillis() - rtt1;
                        // A connection slower than 2 seconds is only logged.
                        if (rtt > 2000) {
                            DownloadCache.LOG.warn("%s: connection took %,d ms, %s", name, rtt, d);
                        }

                        // Mode "rw" keeps any bytes already in the file, which a ranged resume
                        // relies on.
                        RandomAccessFile out = new RandomAccessFile(file, "rw");
                        long at = 0;
                        try {
                            InputStream in;
                            // For 206 the Content-Range start must be readable and no greater than
                            // the local file length. "bytes 5000-9999/10000" gives substring(6,
                            // 10) = "5000", and writing then begins at that position.
                            if (response.code() == 206) {
                                String partialRange = response.header("Content-Range");
                                if (partialRange != null) {
                                    // Verify starting offset and then skip to offset
                                    if (partialRange == null || !partialRange.startsWith("bytes ")) {
                                        DownloadCache.LOG.warn("%s: invalid partial response: %s, url=%s, file=%s", name, partialRange, url, file);
                                        file.delete();
                                        // continue starts the next attempt; the outer finally
                                        // closes the file, and no input stream has been opened
                                        // yet.
                                        continue;
                                    } else {
                                        int i = partialRange.indexOf('-');
                                        if (i < 0) {
                                            DownloadCache.LOG.warn("%s: invalid partial response: %s, url=%s, file=%s", name, partialRange, url, file);
                                            file.delete();
                                            continue;
                                        } else {
                                            // The server's start may be lower than the local
                                            // length, in which case bytes from that point on are
                                            // overwritten.
                                            offset = Integer.valueOf(partialRange.substring(6, i));
                                            if (offset > file.length()) {
                                                DownloadCache.LOG.warn("%s: invalid partial response: %s, url=%s, file=%s", name, partialRange, url, file);
                                                file.delete();
                                                // Zeroing offset makes the next attempt request the
                                                // whole body.
                                                offset = 0;
                                                continue;
                                            } else {
                                                out.seek(offset);
                                                in = NetworkManager.instance.openStream(response);
                                            }
                                        }
                                    }
                                } else {
                                    DownloadCache.LOG.warn("%s: invalid partial response: no Content-Range header, url=%s, file=%s", name, url, file);
                                    file.delete();
                                    continue;
                                }
                            } else if (response.code() == 200 && offset > 0) {
                                // Asked for partial but got full response (still success?), truncate old (corrupt) content
                                out.setLength(0);
                                // A 200 reply to a ranged request carries the whole body, so the
                                // earlier bytes are discarded and writing restarts at zero.
                                offset = 0;
                                in = NetworkManager.instance.openStream(response);
                            } else {
                                in = NetworkManager.instance.openStream(response);
                            }

                            // Read and buffer response to local temp file
                            try {
                                byte[] data = new byte[4096];
                                while (true) {
                                    int count = in.read(data, 0, data.length);
                                    if (count <= 0) {
                                        break;
                                    }
                                    at += count;
                                    // at counts only this attempt's bytes. Without a
                                    // Content-Length header contentLength is -1, so progress goes
                                    // negative, for example -4096 after 4096 bytes.
                                    d.progress = (float) at / contentLength;
                                    d.setStatus(Download$Status.Progress, d.failure);

                                    try {
                                        out.write(data, 0, count);
                                    } catch (IOException ex) {
                                        // Second chance if disk full
                                        DownloadCache.LOG.warn("%-e", ex);
                                        // On a write error the cache is trimmed if over its limit
                                        // and the write is tried once more; a second failure
                                        // throws IOException and fails the download.
                                        owner.trimIfOverLimit();
                                        out.write(data, 0, count);
                                    }

                                    offset += count;
                                }
                            } finally {
                                in.close();
                            }
                        } finally {
                            out.close();
                        }

                        // Truncated file ? Content-Length counts the bytes as sent, so only a body
                        // sent without a content encoding can be held against it.
                        if (contentLength > 0 && offset < contentLength && response.header("Content-Encoding") == null) {
                            // offset includes bytes written in earlier attempts, so a resumed file
                            // is judged by its total length.
                            DownloadCache.LOG.warn("%s: data truncated: url=%s, file=%s, clen=%,d,  offset=%,d", name, url, file, contentLength, offset);
                            d.setStatus(Download$Status.Failed, null);
                            break;
                        }

                        // Get content type from response and strip possible charset encoding
                        long now = System.currentTimeMillis();
                        // The default expiry of 604,800,000 ms is 7 × 24 × 3600 × 1000.
                        long expires = now + 604800000 /* 7 days */;
                        String contentType = response.header("Content-Type");
                        String charset = "";
                        if (contentType != null) {
                            // The type is cut only when parameters follow a ';'. "text/html;
                            // charset=UTF-8" gives contentType "text/html" and charset "UTF-8".
                            int i = contentType.indexOf(';');
                            if (i >= 0) {
                                int enc = contentType.indexOf("charset=");
                                if (enc >= 0) {
                                    charset = contentType.substring(enc + 8);
                                }
                                contentType = contentType.substring(0, i).trim();
                            }
                        }

                        // Read expire header if present
                        String expiresHeader = response.header("Expires");
                        if (expiresHeader != null) {
                            try {
                                // Parses the HTTP date format in the US locale; an unparseable
                                // header keeps the 7-day default.
                                DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                                Date parsed = df.parse(expiresHeader);
                                expires = parsed.getTime();
                            } catch (ParseException ex) {
                                // keep the default expiry
                            }
                        }

                        // Try and determine content type from downloaded file
                        // if netserver did not supply it
                        if (contentType == null || contentType.endsWith("/octet-stream")) {
                            // A missing or generic octet-stream type is replaced by a guess from
                            // the file and the URL suffix; the guess may be null.
                            String suffix = UrlUtil.getSuffix(url);
                            contentType = UrlUtil.guessContentType(file, suffix);
                            if (contentType != null) {
                                DownloadCache.LOG.warn("guessed contentType=%s from sufix %d", contentType, suffix);
                            } else {
                                DownloadCache.LOG.warn("could not guess contentType, %s", url);
                            }
                        }

                        // Decode bounds of image if possible
                        int width = -1;
                        int height = -1;
                        if (contentType != null && contentType.startsWith("image/")) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inJustDecodeBounds reads only the image header for its size without
                            // decoding pixels; a file that cannot be decoded leaves width and
                            // height at -1.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                            if (options.outWidth > 0) {
                                width = options.outWidth;
                            }
                            if (options.outHeight > 0) {
                                height = options.outHeight;
                            }
                        }

                        // Move file to cache
                        File target = new File(owner.downloadDir, hash);
                        // The final name is the URL's hash, so it replaces any earlier file for
                        // the same URL.
                        file.renameTo(target);

                        // Replace existing row in downloaded table
                        String nowValue = String.valueOf(now / 1000);
                        // INSERT OR REPLACE on the url primary key overwrites any older row, and
                        // stepping the cursor executes the statement.
                        Cursor sql = owner.database.rawQuery("INSERT OR REPLACE INTO " + CacheDatabaseHelper.TABLE_NAME + " (url,touched,downloaded,expires,contentLength,contentType,charset,location,width,height) VALUES (?,?,?,?,?,?,?,?,?,?)",
                                new String[]{url, nowValue, nowValue, String.valueOf(expires / 1000), String.valueOf(offset), contentType, charset, hash, String.valueOf(width), String.valueOf(height)});
                        try {
                            sql.moveToFirst();
                        } finally {
                            sql.close();
                        }

                        // Store download entry
                        FileImageSource entry = new FileImageSource(owner, url, offset, contentType, charset, width, height, target);
                        // The put also makes this entry the most recently used in the
                        // access-ordered index.
                        synchronized (owner.cacheEntries) {
                            owner.cacheEntries.put(url, entry);
                            owner.entryCount++;
                            owner.totalSize += offset;
                        }

                        // Zeroing offset tells the check after the loop that no partial file
                        // remains to delete.
                        offset = 0;
                        long finish = System.currentTimeMillis();
                        long duration = finish - start;
                        // Bytes per second for this attempt: 512,000 bytes in 2,000 ms gives
                        // 256,000.
                        long kbps = duration > 0 ? 1000 * at / duration : 0;
                        Object[] args = {Thread.currentThread().getName(), url, at,
                                finish - start, kbps};
                        d.setStatus(Download$Status.Ready, entry);
                        break;
                    } catch (NetworkManager$NoNetworkException e) {
                        // Each exception ends the attempts. No network sets Paused, a socket
                        // timeout sets Timeout and every other error sets Failed; resume later
                        // queues all three again.
                        d.setStatus(Download$Status.Paused, null);
                        break;
                    } catch (SocketTimeoutException e) {
                        d.setStatus(Download$Status.Timeout, null);
                        break;
                    } catch (UnknownHostException e) {
                        d.setStatus(Download$Status.Failed, null);
                        break;
                    } catch (IOException e) {
                        d.setStatus(Download$Status.Failed, null);
                        break;
                    } catch (Throwable t) {
                        Log.mainLog.warn("%-e", t);
                        d.setStatus(Download$Status.Failed, null);
                        break;
                    }
                }
                // A nonzero offset means a failed or abandoned attempt left a partial temp file,
                // so it is removed.
                if (offset > 0) {
                    file.delete();
                }
                // Records that work was done, so the next idle pass runs a trim.
                downloadedFiles = true;
            }
        } catch (InterruptedException ex) {
            // An interrupt while waiting on the queue is logged and ends the thread.
            Log.mainLog.warn("%-e", ex);
        }
    }
}
