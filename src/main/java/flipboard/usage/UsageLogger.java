/*
 * Singleton usage sink: submit queues events under a lock, flush hands them to one daemon thread
 * that writes a batch file and then posts every cached file in name order, and fillProperties
 * stamps events with session, device and user data. Because one thread runs every flush's write
 * and upload, uploads never overlap and the lazily built HTTP client is touched from that thread.
 * addToCache is also public, so other callers can write a file on their own thread. The static log
 * helpers create general-category events only when UsageEvent.sharedUsageManager is set.
 */
package flipboard.usage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import flipboard.json.JsonMapper;
import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.AppStateHelper$Message;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.usage.Properties;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$ProductType;
import flipboard.toolbox.usage.UsageManager;
import flipboard.util.Log;

/**
 * The app's UsageManager. Submitted events are kept in memory; a batch of 20, or the app going to
 * the background, writes them as one JSON file under the cache directory and then posts every
 * such file to the usage host from the config (the beta host in internal builds), deleting each
 * file the host accepts. Files left by a failed post or a crash go with the next upload.
 */
public final class UsageLogger implements UsageManager {
    /**
     * Pending count that triggers a flush; a background flush writes whatever is pending, even
     * fewer than 20.
     */
    private static final int BATCH_SIZE = 20;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created on first getInstance; its constructor registers the background observer.
     */
    private static UsageLogger instance;

    /**
     * Guarded by its own monitor; only submit and flush lock it, never the upload thread.
     */
    private final List<UsageEvent> pending = new ArrayList<>();
    /**
     * One random id for this singleton's lifetime, sent as session_id with every event.
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * File-name suffix that keeps names distinct within one millisecond: two writes at time 5000
     * give 5000-1.json and 5000-2.json.
     */
    private final AtomicInteger fileCount = new AtomicInteger();
    /**
     * A single thread writes and uploads batches in flush order, one at a time; a daemon thread
     * doesn't keep the process alive.
     */
    private final ExecutorService uploader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "usage-upload");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Built on the first upload, on the upload thread.
     */
    private OkHttpClient client;
    /**
     * Cached after the first lookup; set to empty when the package isn't found, so the lookup
     * isn't repeated.
     */
    private String appVersion;

    public static synchronized UsageLogger getInstance() {
        if (instance == null) {
            instance = new UsageLogger();
        }
        return instance;
    }

    private UsageLogger() {
        AppStateHelper.getInstance().addObserver(new MessageListener<AppStateHelper, AppStateHelper$Message, Activity>() {
            @Override
            public void onMessage(AppStateHelper sender, AppStateHelper$Message message, Activity activity) {
                // Only BACKGROUNDED flushes; other app-state messages are ignored.
                if (message == AppStateHelper$Message.BACKGROUNDED) {
                    flush();
                }
            }
        });
    }

    @Override
    public UsageEvent$ProductType getProductType() {
        return UsageEvent$ProductType.usage_events;
    }

    @Override
    public void submit(UsageEvent event) {
        // Size is checked inside the lock but flush runs outside it, since flush takes the same
        // lock. The 20th submit sees size 20 and flushes; if two submits both see 20 or more, the
        // second flush finds an empty list, writes no file and just uploads.
        boolean full;
        synchronized (pending) {
            pending.add(event);
            full = pending.size() >= BATCH_SIZE;
        }
        if (full) {
            flush();
        }
    }

    @Override
    public void fillProperties(Properties properties) {
        // Session, OS, model and locale are always filled; udid and app_version need
        // FlipboardManager.sharedInstance, and uid also a current user.
        properties.session_id = sessionId;
        properties.os_version = Build.VERSION.RELEASE;
        properties.device_model = Build.MODEL;
        properties.locale = Locale.getDefault().toString();
        FlipboardManager manager = FlipboardManager.sharedInstance;
        if (manager != null) {
            properties.udid = manager.udid;
            if (manager.currentUser != null) {
                properties.uid = manager.currentUser.uid;
            }
            properties.app_version = getAppVersion(manager.appContext);
        }
    }

    private String getAppVersion(Context context) {
        // Only a call with a non-null context looks the version up; with a null context the cached
        // value, possibly null, is returned.
        if (appVersion == null && context != null) {
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "";
            }
        }
        return appVersion;
    }

    /**
     * Writes the events to the cache directory at once, on the calling thread, to go with the next
     * upload; the crash handler uses it while the process is ending.
     */
    public void addToCache(List<UsageEvent> events) {
        // Nothing is written without an app context or when the list is empty.
        File dir = getCacheDir();
        if (dir == null || events.isEmpty()) {
            return;
        }
        dir.mkdirs();
        // The name is the write time, then the counter that separates files written in the same
        // millisecond.
        File file = new File(dir, String.format(Locale.US, "%d-%d.json", System.currentTimeMillis(), fileCount.incrementAndGet()));
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(JsonMapper.toJson(events).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.mainLog.warn("can't keep usage events: %E", e);
            file.delete();
        }
        // Events go to UsageEvent.recycle after the write, whether it worked or not, so callers
        // shouldn't use them afterwards.
        UsageEvent.recycle(events);
    }

    /**
     * Moves the pending events to the cache and sends every cached batch, in the background.
     */
    public void flush() {
        final List<UsageEvent> batch;
        // The copy is taken and pending cleared under one lock, so an event submitted meanwhile
        // lands in the next batch instead of being lost.
        synchronized (pending) {
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        // The write comes before the upload, so this batch goes out in the same pass.
        uploader.execute(new Runnable() {
            @Override
            public void run() {
                addToCache(batch);
                uploadCached();
            }
        });
    }

    private void uploadCached() {
        String host = getHost();
        File dir = getCacheDir();
        File[] files = dir == null ? null : dir.listFiles();
        // With no host, an empty one, or no cache directory, files stay for a later flush.
        if (host == null || host.isEmpty() || files == null) {
            return;
        }
        // File sorting compares path names, so equal-length millisecond timestamps put older
        // batches first.
        Arrays.sort(files);
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(30, TimeUnit.SECONDS);
            client.setReadTimeout(30, TimeUnit.SECONDS);
        }
        for (File file : files) {
            try {
                Request request = new Request.Builder().url(host).post(RequestBody.create(JSON, readFile(file))).build();
                Response response = client.newCall(request).execute();
                // The body is closed to release the connection whatever the status.
                response.body().close();
                // A refused or failed post ends the pass, leaving this file and all later ones for
                // the next flush; only accepted files are deleted.
                if (!response.isSuccessful()) {
                    Log.mainLog.warn("usage upload refused: %d", response.code());
                    return;
                }
                file.delete();
            } catch (IOException | IllegalArgumentException e) {
                Log.mainLog.warn("usage upload failed: %E", e);
                return;
            }
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The file length only sizes the buffer; the loop reads until end of stream.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static File getCacheDir() {
        FlipboardManager manager = FlipboardManager.sharedInstance;
        // Files live in a usage folder under the app's cache directory; null before
        // FlipboardManager or its context exists.
        return manager == null || manager.appContext == null ? null : new File(manager.appContext.getCacheDir(), "usage");
    }

    private static String getHost() {
        FlipboardManager manager = FlipboardManager.sharedInstance;
        if (manager == null) {
            return null;
        }
        ConfigSetting config = manager.getConfigSetting();
        return manager.internalBuildFlag ? config.BetaUsageV2Host : config.UsageV2Host;
    }

    /**
     * Whether events are sent anywhere: a usage host is configured.
     */
    public static boolean isEnabled() {
        String host = getHost();
        return host != null && !host.isEmpty();
    }

    /**
     * Reports something that should not happen, named by detail, e.g. (unwanted, "download_url_null").
     */
    public static void logEvent(UsageEvent$EventAction action, String detail) {
        // Nothing is created without a shared usage manager; detail goes in the type field.
        if (UsageEvent.sharedUsageManager != null) {
            UsageEvent.create(action, UsageEvent$EventCategory.general).set(UsageEvent$CommonEventData.type, detail).submit();
        }
    }

    /**
     * Delegates unchanged to logEvent.
     */
    public static void log(UsageEvent$EventAction action, String detail) {
        logEvent(action, detail);
    }

    /**
     * Reports a measured value, e.g. a time in milliseconds, under a name.
     */
    public static void logValue(UsageEvent$EventAction action, String name, long value) {
        if (UsageEvent.sharedUsageManager != null) {
            // name goes in type and value in duration, whatever the value's unit.
            UsageEvent.create(action, UsageEvent$EventCategory.general).set(UsageEvent$CommonEventData.type, name).set(UsageEvent$CommonEventData.duration, value).submit();
        }
    }

    /**
     * This and logTiming delegate unchanged to logValue.
     */
    public static void log(UsageEvent$EventAction action, String name, long value) {
        logValue(action, name, value);
    }

    public static void logTiming(UsageEvent$EventAction action, String name, long value) {
        logValue(action, name, value);
    }
}
