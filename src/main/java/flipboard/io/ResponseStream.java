/*
 * Wraps a response body for NetworkManager. Each counted read adds to the manager's byte total and
 * copies the bytes into the matching request log entry. One shared daemon timer checks each open
 * stream at a fixed period and closes the response body when a read has been blocked longer than
 * the timeout. The constructor raises the manager's active-connection count, and the first close
 * lowers it again, stops the check and closes both the wrapped stream and the response.
 */
package flipboard.io;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.model.RequestLogEntry;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A response body as NetworkManager.openStream hands it out. It adds the bytes read to the
 * manager's total, copies them into the request log entry when there is one, and closes the
 * response when a single read waits longer than the timeout, so the blocked read fails instead
 * of hanging. Closing it closes the response.
 */
final class ResponseStream extends FilterInputStream {
    /**
     * One daemon thread serves all open streams, so it never keeps the process alive.
     */
    private static final Timer watchdog = new Timer("response-watchdog", true);

    private final NetworkManager manager;
    private final Response response;
    private final long timeout;
    private final RequestLogEntry logEntry;
    private final TimerTask watch;
    /**
     * Written by the reading thread and read by the timer thread, hence volatile; 0 means no read
     * is in progress.
     */
    private volatile long readStartedAt;
    private boolean closed;

    ResponseStream(NetworkManager manager, Response response, InputStream in, long timeout) {
        super(in);
        this.manager = manager;
        this.response = response;
        this.timeout = timeout;
        this.logEntry = findLogEntry(manager, response.request());
        // Balanced by exactly one decrement in close(), however many times close() is called.
        manager.activeConnections.incrementAndGet();
        watch = new TimerTask() {
            @Override
            public void run() {
                long started = readStartedAt;
                // Fires only while a read is blocked; time spent between reads never counts toward
                // the timeout.
                if (started > 0 && System.currentTimeMillis() - started > ResponseStream.this.timeout) {
                    NetworkManager.log.warn("read timed out after %,d ms: %s", ResponseStream.this.timeout, ResponseStream.this.response.request().urlString());
                    // Stops this check; close() later cancels it again, which has no further
                    // effect.
                    cancel();
                    try {
                        ResponseStream.this.response.body().close();
                    } catch (IOException e) {
                        // the blocked read fails either way
                    }
                }
            }
        };
        // The period is a quarter of the timeout, at least one second. With a 20000 ms timeout the
        // check runs every 5000 ms, so a stalled read is cut between 20 and 25 s after it began;
        // with 2000 ms it runs every 1000 ms.
        long period = Math.max(1000, timeout / 4);
        watchdog.schedule(watch, period, period);
    }

    /**
     * The entry execute2 made for this request; a request rebuilt on the way (a POST gets its
     * body headers added) is found by its url, the newest first.
     */
    private static RequestLogEntry findLogEntry(NetworkManager manager, Request request) {
        // Null when request logging is off; the stream then only counts bytes.
        Map<Request, RequestLogEntry> requestLog = manager.requestLog;
        if (requestLog == null) {
            return null;
        }
        RequestLogEntry entry = requestLog.get(request);
        if (entry == null) {
            String url = request.urlString();
            for (RequestLogEntry candidate : requestLog.values()) {
                // Among entries with the same url, the one with the latest startTimeUTC wins.
                if (url.equals(candidate.url) && (entry == null || candidate.startTimeUTC > entry.startTimeUTC)) {
                    entry = candidate;
                }
            }
        }
        return entry;
    }

    @Override
    public int read() throws IOException {
        // Single-byte reads go through the counted path too, so the timeout, the total and the log
        // copy all apply to them.
        byte[] one = new byte[1];
        int count = read(one, 0, 1);
        return count <= 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Cleared in finally, so a read that throws, including one failed by the watchdog, leaves
        // the stream marked as idle.
        readStartedAt = System.currentTimeMillis();
        int count;
        try {
            count = super.read(buffer, offset, length);
        } finally {
            readStartedAt = 0;
        }
        // The -1 at end of stream is neither added to the total nor copied.
        if (count > 0) {
            manager.totalBytes += count;
            if (logEntry != null && logEntry.receivedBytesStream != null) {
                logEntry.receivedBytesStream.write(buffer, offset, count);
            }
        }
        return count;
    }

    @Override
    public void close() throws IOException {
        // Only the flag is checked under the lock, so a second or concurrent close returns at once
        // and the counter is never lowered twice.
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        watch.cancel();
        manager.activeConnections.decrementAndGet();
        try {
            super.close();
        } finally {
            // The response body is closed even when closing the wrapped stream throws.
            response.body().close();
        }
    }
}
