/*
 * Runs once per process in onCreate. It records the system font scale and locale, measures the
 * screen, picks tablet or phone mode, applies the user's font factor, parses the build day, counts
 * the launch and loads page templates. Only then does it construct FlipboardManager. The static
 * helpers read settings through the instance field, so they work only after onCreate has run. Trim
 * callbacks become a percentage that is sent to memory listeners, and in debuggable builds
 * destroyed screens are held weakly to find leaks.
 */
package flipboard.app;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import flipboard.json.JsonMapper;
import flipboard.json.TypeReference;
import flipboard.model.SectionPageTemplate;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.DefaultDispatcher;
import flipboard.toolbox.Format;
import flipboard.toolbox.MessageListener;
import flipboard.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The application: holds the device mode (tablet or phone), the screen size, the page templates
 * and the launch counts, sends memory pressure to its listeners, and builds the FlipboardManager
 * when the process starts.
 */
public class FlipboardApplication extends Application {
    /**
     * Set at the start of onCreate; before that it is null, and the static version and launch
     * getters would throw.
     */
    public static FlipboardApplication instance;
    private static final Log log = Log.getLog("application");

    /** Tablet mode: chosen by the "pref_app_mode" setting, or by the screen when it is automatic. */
    public boolean tablet;
    /** The first-run topic picker is not offered in tablet mode, which shows the category grid. */
    public boolean topicPickerDisabled;
    public int screenWidth;
    public int screenHeight;
    public Locale locale;
    /** The user agent built for web requests; cleared when the version override changes. */
    public String userAgent;
    /** The day this build was made, as shown on the about screen. */
    public String buildDate;
    private long buildTime;
    /** The page templates a section page is laid out with; "Backup" takes what nothing else fits. */
    public List<SectionPageTemplate> landscapeTemplates = Collections.emptyList();

    /**
     * The system's own scale is kept apart so the user factor is always multiplied onto it, not
     * onto a scale that already includes an earlier factor.
     */
    private float systemFontScale;
    private final DefaultDispatcher<FlipboardApplication, Integer, Object> memoryListeners = new DefaultDispatcher<>(this);
    /**
     * Static and guarded by its own lock, because watchDestroyed and checkLeaks are static and may
     * be called from any thread.
     */
    private static final List<WeakReference<Object>> destroyedActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferences prefs = getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        systemFontScale = getResources().getConfiguration().fontScale;
        locale = getResources().getConfiguration().locale;
        updateScreenSize();
        updateDeviceMode(prefs);
        // Must follow the read of systemFontScale above, which it multiplies.
        applyFontScale();

        buildDate = getString(R.string.build_date);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Parsed in UTC, so buildTime is midnight UTC at the start of the build day. A build_date
        // that is not yyyy-MM-dd stops the app at startup.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            buildTime = format.parse(buildDate).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("build_date is not a yyyy-MM-dd date: " + buildDate, e);
        }

        countLaunch(prefs);
        loadTemplates();
        // The manager reads the device mode above, so it is made last, on the main thread.
        new FlipboardManager(this);
    }

    private void countLaunch(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        // Written only on the first launch, so it keeps the time of the first run across updates.
        if (!prefs.contains("first_launch_time")) {
            editor.putLong("first_launch_time", System.currentTimeMillis());
        }
        editor.putInt("launch_count", prefs.getInt("launch_count", 0) + 1);
        String version = getVersionName();
        // The per-version count starts again when the installed version changes.
        int versionLaunches = version.equals(prefs.getString("launch_count_version", null)) ? prefs.getInt("version_launch_count", 0) : 0;
        // All the launch counters go in one asynchronous apply.
        editor.putString("launch_count_version", version).putInt("version_launch_count", versionLaunches + 1).apply();
    }

    private void loadTemplates() {
        try {
            List<SectionPageTemplate> templates = JsonMapper.fromJson(getAssets().open("templates.json"),
                    new TypeReference<List<SectionPageTemplate>>() { }.getType());
            // A null result or an IOException keeps the empty list, and findTemplateByName then
            // returns null for every name.
            if (templates != null) {
                landscapeTemplates = templates;
            }
        } catch (IOException e) {
            log.error("can't load the page templates: %s", e);
        }
    }

    public final SectionPageTemplate findTemplateByName(String name) {
        for (SectionPageTemplate template : landscapeTemplates) {
            // The first template with that name wins; templates without a name are skipped, and a
            // null argument matches none.
            if (template.name != null && template.name.equals(name)) {
                return template;
            }
        }
        return null;
    }

    /**
     * "pref_app_mode" is "0" for phone, "1" for tablet and "2" (the default) for automatic, which
     * takes tablet mode on a screen at least 600dp wide in its smallest direction.
     */
    public final void updateDeviceMode(SharedPreferences prefs) {
        // The mode is stored as a string. Example: "2" on a screen whose smallest width is 720dp
        // gives tablet mode, while "0" gives phone mode on any screen.
        int mode = Integer.parseInt(prefs.getString("pref_app_mode", "2"));
        if (mode == 2) {
            tablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        } else {
            tablet = mode == 1;
        }
        topicPickerDisabled = tablet;
    }

    public final boolean isPhone() {
        return !tablet;
    }

    /** Phone page layouts: on phones, and on tablets in the phone layout experiment. */
    public final boolean isPhoneLayout() {
        FlipboardManager manager = FlipboardManager.sharedInstance;
        // The manager is null until onCreate constructs it, and then only the tablet flag decides.
        return !tablet || (manager != null && manager.isPhoneLayout);
    }

    /**
     * Pages flip vertically and the screen stays portrait on phones; "pref_key_flip_orientation"
     * set to "vertical" or "horizontal" overrides that.
     */
    public final boolean shouldForcePortrait() {
        String orientation = getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).getString("pref_key_flip_orientation", "auto");
        if ("vertical".equals(orientation)) {
            return true;
        } else if ("horizontal".equals(orientation)) {
            return false;
        }
        return !tablet;
    }

    public final boolean shouldAllowRotation() {
        return !shouldForcePortrait();
    }

    /** True when the device clock is past the day this build was made. */
    public final boolean isPastBuildTime() {
        // True from midnight UTC at the start of the build day onward.
        return System.currentTimeMillis() >= buildTime;
    }

    /** Scales the text by "pref_font_size", a factor such as "1.15", over the system's own scale. */
    public final void applyFontScale() {
        applyFontScale(getResources());
    }

    public final void applyFontScale(Resources resources) {
        float scale;
        try {
            // An unparsable value falls back to 1. Example: a system scale of 1.1 with "1.15"
            // gives 1.265.
            scale = Float.parseFloat(getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).getString("pref_font_size", "1.0"));
        } catch (NumberFormatException e) {
            scale = 1;
        }
        // A copy is changed and applied, so the configuration read from the resources is not
        // edited in place.
        Configuration config = new Configuration(resources.getConfiguration());
        config.fontScale = systemFontScale * scale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private void updateScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        locale = newConfig.locale;
        // Only the stored values are refreshed here; the user factor is applied again only when
        // applyFontScale runs.
        systemFontScale = newConfig.fontScale;
        updateScreenSize();
    }

    /** Diagonal of the screen in inches. */
    public final float getScreenDiagonal() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixels divided by dots per inch give inches. Example: 1080 by 1920 px at 420 dpi is 2.57
        // by 4.57 inches, a diagonal of about 5.24.
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return (float) Math.sqrt(width * width + height * height);
    }

    /** Total memory of the device in bytes. */
    public final long getTotalMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Before API 16 MemoryInfo has no totalMem, so the VM's heap limit for this process is
        // returned instead.
        return Build.VERSION.SDK_INT >= 16 ? info.totalMem : Runtime.getRuntime().maxMemory();
    }

    public final String getSystemInfo() {
        return Format.format("Android %s (API %d), %s %s", Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.MODEL);
    }

    public final String getDisplayInfo() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return Format.format("%dx%d px, %d dpi, %.1f in, %s", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                getScreenDiagonal(), tablet ? "tablet" : "phone");
    }

    /** The listener hears how many percent of its memory to give back, as an Integer. */
    public final void addMemoryListener(MessageListener listener) {
        memoryListeners.addObserver(listener);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        memoryListeners.notifyObservers(100, null);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        int percent;
        // The background levels are tested from highest down with >=, and the running levels are
        // matched exactly. A level such as TRIM_MEMORY_UI_HIDDEN matches none and sends nothing.
        // Example: TRIM_MEMORY_RUNNING_CRITICAL sends 75.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            percent = 100;
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            percent = 75;
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            percent = 50;
        } else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            percent = 75;
        } else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            percent = 50;
        } else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
            percent = 25;
        } else {
            return;
        }
        memoryListeners.notifyObservers(percent, null);
    }

    private static boolean isDebuggable() {
        // False before onCreate sets instance, so watching and checking do nothing that early.
        return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** In debuggable builds, remembers a destroyed screen, so checkLeaks can tell when it is never collected. */
    public static void watchDestroyed(Object activity) {
        if (!isDebuggable()) {
            return;
        }
        synchronized (destroyedActivities) {
            // The reference is weak, so the list itself does not keep the screen alive.
            destroyedActivities.add(new WeakReference<>(activity));
        }
    }

    /**
     * In debuggable builds, collects garbage and logs each destroyed screen that is still held.
     */
    public static void checkLeaks() {
        if (!isDebuggable()) {
            return;
        }
        // Runtime.gc only asks for a collection, so a screen still listed may just not have been
        // collected yet.
        Runtime.getRuntime().gc();
        synchronized (destroyedActivities) {
            for (Iterator<WeakReference<Object>> it = destroyedActivities.iterator(); it.hasNext(); ) {
                Object activity = it.next().get();
                if (activity == null) {
                    // Collected entries leave the list, while held ones stay and are logged again
                    // on every later check.
                    it.remove();
                } else {
                    log.warn("destroyed but still held: %s", activity);
                }
            }
        }
    }

    /** Starts the intent in a fresh process: it is scheduled a moment ahead and this process ends. */
    public static void restartApp(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent made here with request code 0.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is held by the system's AlarmManager, so it still fires 500 ms later after
        // this process is killed on the next line.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 500, pending);
        Process.killProcess(Process.myPid());
    }

    private static PackageInfo getPackageInfo() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this is wrapped as an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    /** The version this build was made as, e.g. "4.2.1"; the default of the version override. */
    public static String getVersionString() {
        return getVersionName();
    }

    /** The version reported to servers: the settings override "app_version_value", if set. */
    public static String getAppVersion() {
        // Falls back to the installed version name when the override was never set.
        return instance.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).getString("app_version_value", getVersionName());
    }

    public static String getBuildVersion() {
        return String.valueOf(getVersionCode());
    }

    public static int getLaunchCount() {
        return instance.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).getInt("launch_count", 0);
    }

    /** Launches since the installed version changed. */
    public static int getVersionLaunchCount() {
        return instance.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).getInt("version_launch_count", 0);
    }

    public static long getFirstLaunchTime() {
        // When no launch was ever counted, the current time is returned.
        return instance.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).getLong("first_launch_time", System.currentTimeMillis());
    }
}
