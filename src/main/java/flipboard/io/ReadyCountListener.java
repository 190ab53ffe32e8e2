/*
 * Observes one download and tallies finished downloads and their bytes into shared atomic
 * counters. On Failed, NotFound, Ready or Timeout it removes itself as observer and calls release
 * on the download. Only Ready increments the counter and adds the length of the download's cached
 * entry.
 */
package flipboard.io;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class ReadyCountListener extends DownloadTask {
    final AtomicInteger readyCounter;
    final AtomicLong readyBytes;
    final DownloadCache owner;

    public ReadyCountListener(DownloadCache cache, AtomicInteger readyCounter, AtomicLong readyBytes) {
        this.owner = cache;
        this.readyCounter = readyCounter;
        this.readyBytes = readyBytes;
    }

    @Override
    public final void onMessage(Object source, Object arg1, Object arg2) {
        Download download = (Download) source;
        Download$Status status = (Download$Status) arg1;
        if (status == Download$Status.Failed ||
                status == Download$Status.NotFound ||
                status == Download$Status.Ready ||
                status == Download$Status.Timeout) {
            download.removeObserver(this);
            download.release();
        }

        if (status == Download$Status.Ready) {
            // Either counter may be null to skip that tally.
            if (readyCounter != null) {
                readyCounter.incrementAndGet();
            }
            if (readyBytes != null) {
                readyBytes.addAndGet(download.failure.length);
            }
        }
    }
}
