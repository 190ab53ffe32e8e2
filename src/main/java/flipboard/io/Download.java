/*
 * A reference-counted, prioritized download that broadcasts status changes to its observers. Its
 * priority is the highest among its attached DownloadTask observers. updatePriority moves it into
 * or out of the manager's queue, pausing low-priority work when wifi is off. refCount and the
 * retry check are guarded by the manager's downloadsByUrl lock, and queue changes by the queue's
 * own monitor. release removes the download from both once the last holder lets go.
 */
package flipboard.io;

import flipboard.toolbox.Dispatcher;
import flipboard.util.Log;

public class Download extends Dispatcher<Download, Download$Status, ImageSource> implements Comparable {
    final DownloadCache manager;
    public final String key;
    public float progress;
    public ImageSource failure;
    Download$Status status;
    int priority;
    /**
     * Guarded by manager.downloadsByUrl; when release brings it to zero, the download is dropped
     * from the manager.
     */
    int refCount;
    final long createdAt;

    /**
     * Orders higher priority first, then older createdAt first, then by key, so two downloads
     * compare equal only when their keys match. A priority of 100 sorts before 25 regardless of
     * age.
     */
    @Override
    public int compareTo(Object o) {
        Download another = (Download) o;
        int cmp;

        if (priority != another.priority)
            cmp = priority < another.priority ? 1 : -1;
        else if (createdAt != another.createdAt)
            cmp = createdAt < another.createdAt ? -1 : 1;
        else
            cmp = key.compareTo(another.key);

        return cmp;
    }

    Download(DownloadCache manager, String key) {
        super();
        assert key != null;
        this.manager = manager;
        this.key = key;
        this.priority = 0;
        this.createdAt = System.currentTimeMillis();
        this.status = Download$Status.Pending;
    }

    public final boolean isReady() {
        return status == Download$Status.Ready;
    }

    /**
     * A retry goes on only while someone still holds this download and the manager is not
     * paused.
     */
    final boolean isStillWanted() {
        synchronized (manager.downloadsByUrl) {
            return refCount > 0 && !manager.paused;
        }
    }

    final void updatePriority() {
        // Takes the maximum priority over observers that are DownloadTasks; with none it stays 0,
        // which counts as low priority.
        int priority = 0;

        // compute new priority
        synchronized (this) {
            if (observers != null)
                for (Object obj : observers) {
                    if (obj instanceof DownloadTask) {
                        DownloadTask task = (DownloadTask) obj;
                        if (priority < task.priority) priority = task.priority;
                    }
                }
        }
        DownloadCache manager = this.manager;

        // downloads of priority 25 or less only run on wifi
        synchronized (manager.queue) {
            // A queued download is taken out before its priority changes and put back afterwards.
            // At priority 25 or less without wifi it is left out and marked Paused instead, so a
            // priority of 20 on mobile data is removed and Paused.
            if (manager.queue.remove(this)) {
                this.priority = priority;
                if (priority <= 25 && !NetworkManager.instance.isWifiConnected()) {
                    setStatus(Download$Status.Paused, null);
                } else {
                    manager.queue.add(this);
                    manager.queue.notifyAll();
                }
            } else {
                // A download that is not queued is rescheduled only if it is Paused, the manager
                // is not paused, and the new priority or a wifi connection allows it.
                this.priority = priority;

                if (!manager.paused && this.status == Download$Status.Paused) {
                    if (priority > 25 || NetworkManager.instance.isWifiConnected()) {
                        manager.queue.add(this);
                        manager.queue.notifyAll();
                        setStatus(Download$Status.Scheduled, null);
                    }
                }
            }
        }

        // if priority is high and we were already paused or in an error state, try again
        if (priority >= 100 && NetworkManager.instance.isOnline()) {
            synchronized (manager.downloadsByUrl) {
                switch (status) {
                    case Paused:
                    case Timeout:
                    case Failed:
                        setStatus(Download$Status.Scheduled, null);
                        synchronized (manager.queue) {
                            manager.queue.add(this);
                            manager.queue.notifyAll();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Stores and publishes only when status or failure differs, so repeated identical calls are
     * silent; publish is called after leaving the synchronized block.
     */
    final void setStatus(Download$Status status, ImageSource failure) {
        boolean changed = false;

        synchronized (this) {
            if (this.status != status || this.failure != failure) {
                this.status = status;
                this.failure = failure;
                changed = true;
            }
        }

        if (changed) publish(status, failure);
    }

    /**
     * The new observer is subscribed before the priority is recomputed so that its priority
     * counts, and it is then told the current status and failure right away.
     */
    public final synchronized void addObserver(DownloadTask observer) {
        super.subscribe(observer);
        observer.download = this;
        updatePriority();
        observer.onMessage(this, status, failure);
    }

    /**
     * Recomputing priority without this observer may drop the download back to low priority and
     * pause it.
     */
    public final synchronized void removeObserver(DownloadTask observer) {
        super.unsubscribe(observer);
        observer.download = null;
        updatePriority();
    }

    /**
     * Releasing at a count of zero or less only logs a refcount error, plus download stats and
     * bitmap entries when download logging is on. The release that reaches zero removes the
     * download from downloadsByUrl and from the queue, warning if observers remain.
     */
    public final void release() {
        DownloadCache manager = this.manager;

        synchronized (manager.downloadsByUrl) {
            if (refCount <= 0) {
                Log.mainLog.warn("%-e", new RuntimeException("refcount error: " + this));
                if (DownloadCache.LOG.enabled) {
                    DownloadCache.instance.logStats();
                    BitmapCache.instance.dumpEntries();
                }
            } else {
                if (--refCount == 0) {
                    manager.downloadsByUrl.remove(key);
                    if (hasSubscribers())
                        DownloadCache.LOG.warn("%d observers on close: %s", observers.length, key);
                    synchronized (manager.queue) {
                    	manager.queue.remove(this);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "download[" + key + "," + status + "]";
    }
}
