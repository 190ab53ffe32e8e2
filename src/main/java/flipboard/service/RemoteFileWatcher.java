/*
 * Keeps a local cached copy of a remote file and delivers its contents to registered listeners;
 * the file is either a static server file name or a URL. The constructor derives the cache file
 * path and starts a download check. checkForUpdate starts a FlapDownloadTask when the device is
 * online and the copy is missing or stale, and passes this watcher as the task's listener, so
 * results come back through onResult, onComplete and onError. Timers scheduled from those
 * callbacks repeat the check. The loaded flag is guarded by the object monitor and lets other
 * threads block in waitUntilLoaded.
 */
package flipboard.service;

import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.toolbox.StringUtil;
import flipboard.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;

public final class RemoteFileWatcher implements ResultCallback {

    static final Log log = FlipboardManager.serviceLog;

    /**
     * Files also shipped as app assets, mapped from watched name to asset path. They count as
     * loaded before any download and are read when no downloaded copy exists.
     */
    static final Map<String, String> BUNDLED_FILES;
    static {
        BUNDLED_FILES = new ArrayMap<String, String>();
        BUNDLED_FILES.put("config.json", "config/config.json");
        BUNDLED_FILES.put("dynamicStrings.json", "config/dynamicStrings.json");
        BUNDLED_FILES.put("services.json", "config/services.json");
    }
    /**
     * When set, the next checkForUpdate may download even while the network manager is paused, and
     * the flag is passed to the task; checkForUpdate clears it at its end in every case.
     */
    public boolean refreshRequested;

    final List<RemoteFileListener> listeners;

    /**
     * In this class it is written only through setLoaded, so threads waiting in waitUntilLoaded
     * are notified.
     */
    public boolean loaded;

    final String watchedName;

    /**
     * True for static server file names; the download task is then asked to resolve the name into
     * a URL.
     */
    boolean isFlapFile;
    File file;

    /**
     * Non-null while a follow-up check is scheduled, which stops scheduleTimer from queuing a
     * second one.
     */
    TimerTask timerTask;

    RemoteFileWatcher(String watchedName) {
        this.listeners = new ArrayList<RemoteFileListener>();
        this.watchedName = watchedName;
        updateFile();
        checkForUpdate(false);
    }

    /**
     * For static files the cache key is name-language-locale-appVersion, so a change in content
     * language, locale or app version points to a different cache file. URLs are used as the key
     * directly.
     */
    private void updateFile() {
        final FlipboardManager flap = FlipboardManager.sharedInstance;
        String name = watchedName;
        isFlapFile = Flap.isStaticFile(watchedName);
        if (isFlapFile) {
            String fileName = watchedName;
            if (!Flap.isStaticFile(fileName)) {
                throw new IllegalArgumentException("flap static files must be one of Flap." + Flap.staticFileNames);
            }
            SharedPreferences preferences = flap.prefs;
            Locale locale = Locale.getDefault();
            String localeLanguage = locale.getLanguage();
            String localeName = locale.toString();
            String language = Flap.toContentLocale(localeLanguage, localeName);
            // The content guide may use a language and locale chosen by the user
            if ("contentGuide.json".equals(fileName)) {
                language = preferences.getString("content_guide_language", language);
                localeName = preferences.getString("content_guide_locale", localeName);
            }
            name = fileName + "-" + language + "-" + localeName + "-" + flap.getAppVersion();
        } else if (!name.startsWith("http")) {
            throw new IllegalArgumentException("Remote watched files must be either"
                    + " static flap files or valid urls. This is neither: " + name);
        }
        // The cache file name is a hash of the key with a "_1" suffix, in the shared directory.
        // Loaded starts true when that file exists or when a bundled asset can be read instead.
        file = new File(flap.getSharedDirectory(), StringUtil.hash(name) + "_1");
        setLoaded(file.exists() || BUNDLED_FILES.containsKey(watchedName));
    }

    public final void removeListener(RemoteFileListener listener) {
        listeners.remove(listener);
    }

    /** Refetch the data from its source. */
    public final void reload() {
        updateFile();
        checkForUpdate(true);
    }

    /** Blocks until the file is loaded or 20 seconds has elapsed. */
    public synchronized void waitUntilLoaded() throws InterruptedException {
        // The remaining wait is recomputed after each wake-up, because notifyAll or a spurious
        // wake-up can end wait early. The method also returns after 20 seconds while still
        // unloaded, so callers must check loaded themselves.
        long start = System.currentTimeMillis();
        long deltaT = 0;
        while (deltaT < 20000 && !loaded) {
            wait(20000 - deltaT);
            deltaT = System.currentTimeMillis() - start;
        }
    }

    final synchronized void setLoaded(boolean loaded) {
        // Waiters are notified only on a real change, in either direction; each waiter rechecks
        // loaded.
        if (this.loaded != loaded) {
            this.loaded = loaded;
            notifyAll();
        }
    }

    public void checkForUpdate(final boolean refreshNow) {
        FlipboardManager flap = FlipboardManager.sharedInstance;
        User user = flap.currentUser;

        final boolean online = NetworkManager.instance.isOnline();
        final boolean allowed = !NetworkManager.instance.isPaused() || refreshRequested;
        final long failedUpdateDelay;
        {
            // The refetch interval is the configured setting in seconds, converted to
            // milliseconds, or one hour when it is unset or not positive. For example, a setting
            // of 900 gives 900000 ms. On-demand networks wait at least one day.
            long updateInterval = flap.configSetting != null ? flap.configSetting.RefetchSectionsAndConfigJSONBackgroundDuration : 0;
            if (updateInterval <= 0) {
                updateInterval = 1000 * 60 * 60;
            } else {
                updateInterval *= 1000;
            }
            if (NetworkManager.instance.isOnDemand()) {
                updateInterval = Math.max(updateInterval, 1000 * 60 * 60 * 24);
            }
            failedUpdateDelay = updateInterval;
        }

        // File.lastModified returns 0 for a missing file, so a missing file always counts as
        // stale.
        final boolean needUpdate = System.currentTimeMillis() - file.lastModified() >= failedUpdateDelay;
        // A download runs only when the device is online, downloading is allowed, and the copy is
        // missing or stale. Otherwise a forced reload delivers the stored copy.
        if (online && allowed && (!loaded || needUpdate)) {
            String url = watchedName;
            File file = this.file;
            FlapDownloadTask task = new FlapDownloadTask(flap, user, refreshRequested);
            task.url = url;
            task.cacheFile = file;
            task.listener = this;
            task.resolveUrl = isFlapFile;
            task.start();
        } else if (refreshNow) {
            // No download possible now, so deliver what is stored locally
            loadFile(false);
        }
        refreshRequested = false;
    }

    /**
     * Prefers the downloaded file and falls back to the bundled asset. Returns null when neither
     * can be opened or read.
     */
    public final byte[] readContents() {
        byte[] buffer = null;
        try {
            InputStream inputStream = null;
            // Try to read from the downloaded version first
            if (file.exists()) {
                inputStream = new FileInputStream(file);
            }
            // Without a downloaded version, fall back to the bundled one if there is one
            else if (BUNDLED_FILES.containsKey(watchedName)) {
                inputStream = FlipboardApplication.instance.getAssets().open(BUNDLED_FILES.get(watchedName));
            }
            if (inputStream != null) {
                buffer = new byte[inputStream.available()];
                try {
                    new DataInputStream(inputStream).readFully(buffer);
                } finally {
                    inputStream.close();
                }
            } else {
                log.error("failed to load %s", watchedName);
                buffer = null;
            }
        } catch (IOException exception) {
            log.error("failed to load %s", watchedName);
            buffer = null;
        }
        return buffer;
    }

    @Override
    public void onResult(boolean isTemporary) {
        // Only results flagged temporary are read and delivered from this callback.
        if (isTemporary) {
            loadFile(true);
        }
    }

    @Override
    public void onComplete() {
        // The next check comes in one minute once contents are loaded, or in five seconds while
        // nothing has loaded yet.
        scheduleTimer(loaded ? 60000 : 5000);
    }

    private void loadFile(boolean isTemporary) {
        byte[] buffer = readContents();
        String contentsWithTimeStamp = null;
        // When the contents cannot be read, listeners receive a text message instead of bytes.
        if (buffer == null) {
            contentsWithTimeStamp = "failed to load file: " + watchedName;
        }

        try {
            // Loaded is set even when reading failed, so threads in waitUntilLoaded are released
            // either way.
            setLoaded(true);
            // Listeners are visited from last to first. Each one except index 0 gets its own copy
            // of the buffer, and index 0 gets the original array, so no two listeners share an
            // array.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                RemoteFileListener listener = listeners.get(i);
                if (contentsWithTimeStamp != null) {
                    listener.onContentString(contentsWithTimeStamp);
                } else if (i == 0) {
                    listener.onContentBytes(watchedName, buffer, isTemporary);
                } else {
                    byte[] b = new byte[buffer.length];
                    System.arraycopy(buffer, 0, b, 0, buffer.length);
                    listener.onContentBytes(watchedName, b, isTemporary);
                }
            }
        } catch (IOException e) {
            // An IOException from any listener discards the cached file and schedules a retry.
            // Listeners that have not been visited yet are skipped.
            removeLocalCopy(e);
        }
    }

    @Override
    public void onError(String message) {
        for (RemoteFileListener listener : listeners) {
            listener.onError(message);
        }
        scheduleTimer(60000);
    }

    private synchronized void scheduleTimer(long ms) {
        // No timer is scheduled while the network manager is paused or another check is already
        // pending.
        if (!NetworkManager.instance.isPaused() && timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    checkForUpdate(false);
                    // The field is cleared under the same monitor that scheduleTimer uses for its
                    // check, so a later callback can schedule the next check.
                    synchronized (RemoteFileWatcher.this) {
                        timerTask = null;
                    }
                }
            };
            FlipboardManager.sharedInstance.sharedTimer.schedule(timerTask, ms);
        }
    }

    /**
     * Marking the file unloaded makes waitUntilLoaded block again. Deleting the file makes the
     * check in two seconds treat the copy as missing and download it again.
     */
    final void removeLocalCopy(IOException e) {
        Log.mainLog.error("Removing local copy of remote %s: exception=%E", watchedName, e);
        setLoaded(false);
        file.delete();
        scheduleTimer(2000);
    }
}
