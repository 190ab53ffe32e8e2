/*
 * Holds the central state of the on-disk download cache. It tracks one Download per URL, a sorted
 * queue of scheduled downloads that worker threads wait on, and an access-ordered index of cached
 * files with their total size. The constructor reads the location and size preferences and starts
 * CacheLoaderThread to fill the index; startWorkers then launches the downloader threads. Network
 * changes reach pause and resume, and trimIfOverLimit and purgeTo evict least recently used files.
 * downloadsByUrl, queue and cacheEntries are each locked on themselves when shared.
 */
package flipboard.io;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.usage.UsageLogger;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public final class DownloadCache {
    public static final Log LOG = Log.getLog("downloads");

    public final File downloadDir;
    public static DownloadCache instance;
    /**
     * entryCount and totalSize change under the cacheEntries lock in the loader, the downloaders
     * and purgeTo, but are read without that lock in the size checks.
     */
    public int entryCount;
    public long totalSize;

    SQLiteDatabase database;
    final Context context;
    final File baseDir;
    final Map<String, Download> downloadsByUrl;
    /**
     * Ordered by Download's natural ordering; workers only inspect first(), so that ordering
     * decides which download runs next.
     */
    final SortedSet<Download> queue;
    final long maxSize;
    /**
     * Created with accessOrder true, so get and put move an entry to the end and iteration starts
     * at the least recently used entry, which purgeTo evicts first.
     */
    final Map<String, FileImageSource> cacheEntries;

    boolean paused;
    boolean cleaning;
    boolean stopped;

    /**
     * The number of downloader threads currently waiting on the queue, reported by logStats.
     */
    int waitingThreads;

    public DownloadCache(Context ctx) {
        this.context = ctx;

        String storage = FlipboardManager.sharedInstance.prefs.getString("cache_location", "external");
        File baseDir = ViewUtil.getStorageDir(context, storage);
        // Falls back to internal storage when the preferred location yields no directory.
        if (baseDir == null) {
            baseDir = ViewUtil.getStorageDir(context, "internal");
        }

        String sizeStr = FlipboardManager.sharedInstance.prefs.getString("cache_size", "128MB");
        // The preference value ends in a two-character unit that is stripped, and the rest is read
        // as megabytes with a floor of 32. For example "128MB" gives 128 * 1024 * 1024 =
        // 134,217,728 bytes, and "16MB" is raised to 32 MB.
        long maxSize = Math.max(32, Long.valueOf(sizeStr.substring(0, sizeStr.length() - 2))) * 1024 * 1024;

        this.baseDir = baseDir;
        this.downloadDir = new File(baseDir, "downloads");
        this.downloadsByUrl = new HashMap<String, Download>();
        this.queue = new TreeSet<Download>();
        instance = this;
        this.maxSize = maxSize;
        this.cacheEntries = new LinkedHashMap<String, FileImageSource>(256, 1.0f, true);

        // Stays paused until CacheLoaderThread has loaded the index and checked connectivity.
        paused = true;
        new CacheLoaderThread(this).start();
    }

    /**
     * Sweeps both internal and external storage whichever location the cache uses; an unavailable
     * location gives a null entry, which the thread skips.
     */
    final Thread newCleanupThread() {
        File[] cacheDirs = {
                ViewUtil.getStorageDir(context, "internal"),
                ViewUtil.getStorageDir(context, "external"),
        };
        return new TempFileCleanupThread(this, "cache-cleanup", cacheDirs);
    }

    public final void clearCache(boolean wait) {
        Log.mainLog.warn("clearing cache: %s", baseDir);
        downloadDir.renameTo(new File(baseDir, System.currentTimeMillis() + ".tmp"));
        if (wait) {
            try {
                Thread cleaner = newCleanupThread();
                cleaner.start();
                cleaner.join();
            } catch (InterruptedException ex) {
                Log.mainLog.warn("%-e", ex);
            }
        }
    }

    /**
     * Returns null for a null url. Otherwise it returns the single shared Download for the
     * rewritten URL and increments its refCount on every call, for a new or an existing download
     * alike.
     */
    public final Download enqueue(String url, boolean allowOffline, boolean block) {
        Download download;

        if (url == null) {
            Log.mainLog.error("DownloadManager trying to download a null url");
            UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "download_url_null");
            download = null;
        } else {
            // The URL is rewritten before the lookup, so inputs that rewrite to the same URL share
            // one Download.
            url = FlipboardUtil.rewriteCdnUrl(url, false);
            synchronized (downloadsByUrl) {
                download = downloadsByUrl.get(url);

                if (download == null) {
                    download = new Download(this, url);
                    downloadsByUrl.put(url, download);
                    synchronized (cacheEntries) {
                        // The cached file entry for the URL, or null, is stored in the download's
                        // failure field.
                        download.failure = cacheEntries.get(url);
                    }

                    // Status for a new download: with a cached entry and block false it is Ready
                    // at once. Otherwise, with block false, allowOffline false and no Wi-Fi, it is
                    // Paused. In every other case it is Scheduled and queued, so block true always
                    // fetches over the network even when the URL is cached.
                    if (!block && download.failure != null) {
                        download.status = Download$Status.Ready;
                    } else if (!block && !allowOffline && !NetworkManager.instance.isWifiConnected()) {
                        download.status = Download$Status.Paused;
                    } else {
                        download.status = Download$Status.Scheduled;

                        synchronized (queue) {
                            queue.add(download);
                            // Wakes the waiting downloader threads so one of them can take the new
                            // item.
                            queue.notifyAll();
                        }
                    }
                }
                // An existing Download keeps its current status and only gains a reference.
                download.refCount++;
            }
        }
        return download;
    }

    private boolean isQueued(String url) {
        synchronized (downloadsByUrl) {
            return downloadsByUrl.containsKey(url);
        }
    }

    final void trimIfOverLimit() {
        long sizeLimit = maxSize;
        // The goal leaves headroom below the limit: a third of the limit or 2 MB, whichever is
        // smaller. With the 32 MB minimum the buffer is already 2 MB, so a 128 MB limit purges
        // down to 126 MB.
        long sizeBuffer = Math.min(sizeLimit / 3, 2 * 1024 * 1024 /* 2MB */);
        if (totalSize > sizeLimit) {
            purgeTo(sizeLimit - sizeBuffer);
        }
    }

    public final void purgeTo(long sizeGoal) {
        long start = System.currentTimeMillis();
        int purged = 0;
        long purgedBytes = 0;

        Thread.currentThread().getName();
        Long.valueOf(this.totalSize - sizeGoal);

        FileImageSource[] candidates;
        synchronized (cacheEntries) {
            // Takes a snapshot under the lock in least-recently-used-first order, so the loop can
            // let go of the lock between entries.
            candidates = cacheEntries.values().toArray(new FileImageSource[cacheEntries.size()]);
        }
        for (int i = 0; i < candidates.length && totalSize > sizeGoal; i++) {
            String url = candidates[i].key;

            // Never delete queued items
            if (isQueued(url)) {
                // isQueued checks downloadsByUrl, which keeps every Download that enqueue created
                // whatever its status, so any such URL is skipped, not only those in the queue.
                continue;
            }

            synchronized (cacheEntries) {
                cacheEntries.remove(url);

                // The size subtracted is the entry's recorded length, not the file's length on
                // disk.
                long size = candidates[i].length;

                // Files are named by the hash of their URL, matching the location the downloader
                // writes.
                deleteEntry(url, StringUtil.hash(url));
                totalSize -= size;
                this.entryCount--;

                purgedBytes += size;
                purged++;
            }
        }

        long runTime = System.currentTimeMillis() - start;

        Object[] args = {
                Thread.currentThread().getName(),
                purged,
                purgedBytes,
                totalSize,
                sizeGoal,
                maxSize,
                100 * totalSize / maxSize,
                runTime,
        };

        // if we still didn't make it, log a warning
        if (totalSize > maxSize) {
            // This check compares with maxSize rather than sizeGoal, so finishing between the goal
            // and the limit logs nothing.
            LOG.warn("failed to purge enough, size=%,d, goal=%,d, limit=%,d, candidates=%d", totalSize, sizeGoal, maxSize, candidates.length);
        }
    }

    /**
     * Deletes the URL's row and then its file, and returns the file length read before deletion. A
     * missing row or a database error is logged and counted, but the file is still deleted.
     */
    private long deleteEntry(String url, String hash) {
        File item = new File(downloadDir, hash);
        long size = item.length();

        try {
            if (database.delete(CacheDatabaseHelper.TABLE_NAME, "url=?", new String[]{url}) != 1) {
                LOG.warn("failed to delete %s from cache", url);
                UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "DownloadManager_cant_delete_url");
            }
        } catch (Exception ex) {
            LOG.warn("failed to delete %s from cache, %s", url, ex);
            UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "DownloadManager_cant_delete_url");
        }
        item.delete();
        return size;
    }

    /**
     * Registers the listener that maps network changes to pause and resume, then starts eight
     * downloader threads. Thread 0 is the priority thread, threads 6 and 7 work only on Wi-Fi, and
     * threads 1 to 5 take ordinary work.
     */
    public final synchronized void startWorkers() {
        NetworkManager.instance.addListener(new NetworkStateListener(this));

        // HTTP threads
        for (int i = 0; i < 8; i++) {
            boolean priority = i <= 0;
            boolean wifiOnly = i > 5;
            new DownloaderThread(this, "downloader-" + i, priority, wifiOnly).start();
        }
    }

    /**
     * Does nothing if already paused. Otherwise it empties the queue and wakes waiting workers so
     * they re-check it. Every download that was queued or still Scheduled is then set to Paused
     * outside the queue lock.
     */
    public final synchronized void pause() {
        if (!paused) {
            paused = true;
            ArrayList<Download> cancel = new ArrayList<Download>();
            synchronized (queue) {
                cancel.addAll(queue);
                queue.clear();
                queue.notifyAll();
            }
            synchronized (downloadsByUrl) {
                for (Download download : downloadsByUrl.values()) {
                    switch (download.status) {
                        case Scheduled:
                            cancel.add(download);
                    }
                }
            }
            for (Download download : cancel) {
                download.setStatus(Download$Status.Paused, null);
            }
        }
    }

    /**
     * Runs whether or not the cache was paused. With wifi true, or for a priority of 25 or more,
     * Paused, Timeout and Failed downloads go back on the queue. Without Wi-Fi, Scheduled
     * downloads below 25 are paused and removed from the queue. For example, off Wi-Fi a Failed
     * download with priority 10 stays Failed, while one with priority 30 is queued again.
     */
    final synchronized void resume(boolean wifi) {
        Boolean.valueOf(paused);
        Boolean.valueOf(wifi);

        // Notify downloads that a connection was magically restored
        int notifyCount = 0;

        Integer.valueOf(downloadsByUrl.size());

        paused = false;
        synchronized (downloadsByUrl) {
            for (Download d : downloadsByUrl.values()) {
                switch (d.status) {
                    case Paused:
                    case Timeout:
                    case Failed:
                        if (d.priority < 25 && !wifi) {
                            break;
                        }
                        d.setStatus(Download$Status.Scheduled, null);
                        synchronized (queue) {
                            queue.add(d);
                            notifyCount++;
                        }
                        break;

                    case Scheduled:
                        if (d.priority < 25 && !wifi) {
                            d.setStatus(Download$Status.Paused, null);
                            synchronized (queue) {
                                queue.remove(d);
                            }
                        }
                        break;
                }
            }
        }

        Integer.valueOf(notifyCount);
        synchronized (queue) {
            // A single notifyAll after the loop wakes every waiting worker to look at the rebuilt
            // queue.
            queue.notifyAll();
        }
    }

    /**
     * Collects the summary, with percentage used computed as 100 * totalSize / maxSize (96 MB of
     * 128 MB gives 75). Each download gets a row in sorted order, with -1 for bytes, width and
     * height when it has no cached entry.
     */
    public final synchronized void logStats() {
        SortedSet<Download> sorted = new TreeSet<Download>();
        sorted.addAll(downloadsByUrl.values());

        // Status
        Object[] status = {
                downloadsByUrl.size(), paused ? "paused" : "active",
                queue.size(), waitingThreads,
                entryCount, totalSize / 1024, maxSize / 1024, 100 * totalSize / maxSize};

        int index = 0;
        for (Download d : sorted) {
            ImageSource td = d.failure;
            long bytes = td == null ? -1 : td.length;
            Object[] row = {index, d.status, d.refCount, d.priority, bytes, td == null ? -1 : td.getWidth(), td == null ? -1 : td.getHeight(), d.key};
            index++;
        }
    }


}
