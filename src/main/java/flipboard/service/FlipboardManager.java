/*
 * Holds app-wide state behind one shared instance and connects the current user, remote config
 * files, background work, the user database and the app lifecycle. The constructor reads saved ids
 * and prefs, creates the network manager, caches and push registrar, and registers a listener for
 * each of several remote JSON files. It then installs the user with setUser, picks typefaces and
 * registers locale, screen and foreground receivers. Main-thread work goes through the handlers,
 * background work through runInBackground, and storage through runDatabaseTask, which wraps each
 * task in one transaction. Section, account and user changes reach observers through
 * sectionsAndAccountListeners, and activity start and stop calls drive the idle timer that pauses
 * network and audio once the app is in the background.
 */
package flipboard.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import flipboard.abtest.AbTestManager;
import flipboard.activities.FirstRunActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gcm.GcmPushServiceManager;
import flipboard.gui.ImageToast;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.DialogCallbacks;
import flipboard.gui.section.SectionFragment;
import flipboard.io.BitmapCache;
import flipboard.io.DownloadCache;
import flipboard.io.NetworkManager;
import flipboard.io.PersistentCookieStore;
import flipboard.json.JsonMapper;
import flipboard.model.Ad;
import flipboard.model.CommentaryResult;
import flipboard.model.CommentaryResult$Item;
import flipboard.model.ConfigEdition;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigPopularSearches;
import flipboard.model.ConfigService;
import flipboard.model.ConfigServices;
import flipboard.model.ConfigSetting;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.CrashInfo;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.HasCommentaryItem;
import flipboard.model.UserInfo;
import flipboard.model.UserService;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.MediaPlayerService;
import flipboard.settings.Settings;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.AppStateHelper$Message;
import flipboard.toolbox.DefaultDispatcher;
import flipboard.toolbox.Format;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.UrlUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$AppEnterNavFrom;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageLogger;
import flipboard.util.Callback2;
import flipboard.util.DrawableIds;
import flipboard.util.FlipboardUtil;
import flipboard.util.HappyUserStats;
import flipboard.util.Log;
import flipboard.util.Log$Level;
import flipboard.util.TouchTracker;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import net.hockeyapp.android.CrashManager;

import rx.functions.Action1;

/**
 * Single collection of objects shared by all activities in the app.
 */
public final class FlipboardManager extends Flap {
    /**
     * The one instance, assigned first thing in the constructor; a second construction throws, and
     * many methods here go through it instead of this.
     */
    public static FlipboardManager sharedInstance;

    public static final Log serviceLog = Log.getLog("service");
    public static final Log locationLog = Log.getLog("location");

    /** Handy flag, only true for use in SamsungStore releases */
    public static final boolean isSamsungStore = "store".equals("samsung") || "store".equals("samsung_china_mobile")
            || "store".equals("china-mobile");

    /** Handy flag, only true for use in China releases */
    public static final boolean isChinaRelease = "release".contains("china");

    /** Whether partner services may offer subscriptions; not in China releases. */
    public static final boolean subscriptionsEnabled = !isChinaRelease;

    /** True when the app came preinstalled as a system app; static file requests say so. */
    public static boolean isBundled;

    /** Logs a failed follow of the company account that the follow prompt asked for. */
    public static final Action1<FlapObjectResult> followCallback = new FlipboardManager$13();

    /** Devices from Barnes & Noble as used in the Nook devices */
    public static final boolean isBarnesDevice = Build.MANUFACTURER.startsWith("Barnes");

    /** True only for Kindle Fire devices */
    public static final boolean isKindleDevice = Build.MODEL.startsWith("Kindle") || Build.MANUFACTURER.startsWith("Amazon");

    public static final boolean isEricssonDevice = Build.MANUFACTURER.contains("Ericsson");

    /**
     * True when neither of the two device checks above matched.
     */
    public static final boolean isStandardDevice = !isKindleDevice && !isBarnesDevice;

    /** Asset folder prefixes for locales that have their own first launch topics. */
    private static final HashMap<String, String> localePathPrefixes = new HashMap<>();

    /**
     * Pool behind runInBackground; backgroundScheduler hands the same pool to rx code, so both
     * compete for the same threads.
     */
    public static final ThreadPoolExecutor backgroundExecutor;
    public static final rx.Scheduler backgroundScheduler;

    /**
     * Keys passed to getDynamicString for the title and message of the optional and the required
     * update dialog.
     */
    private static final String appUpdateAlertTitleKey;
    private static final String appUpdateAlertMessageKey;
    private static final String appUpdateRequiredAlertTitleKey;
    private static final String appUpdateRequiredAlertMessageKey;

    static {
        // Maps a Locale.toString() value to the asset folder used by loadFirstLaunchTopics; any
        // other locale uses the asset root.
        localePathPrefixes.put("en_IN", "en-rIN/");
        localePathPrefixes.put("en_GB", "en-rGB/");
        localePathPrefixes.put("en_CA", "en-rCA/");
        backgroundExecutor = ViewUtil.createThreadPool("Background");
        backgroundScheduler = rx.schedulers.Schedulers.from(backgroundExecutor);
        appUpdateAlertTitleKey = String.valueOf("AppUpdateAlertTitle");
        appUpdateAlertMessageKey = String.valueOf("AppUpdateAlertMessage");
        appUpdateRequiredAlertTitleKey = String.valueOf("AppUpdateRequiredAlertTitle");
        appUpdateRequiredAlertMessageKey = String.valueOf("AppUpdateRequiredAlertMessage");
    }

    public Typeface italicSerifTypeface;
    public Typeface boldItalicSerifTypeface;

    /**
     * Saved session tokens for the user
     */
    public String accessToken;
    /**
     * Together with accessToken, written into the user's "flipboard" account by
     * saveFlipboardToken; setUser clears both when it switches users.
     */
    public String refreshToken;

    /**
     * Set through setUser, which also handles push sign-in and announces RESET_SECTIONS to
     * listeners.
     */
    public User currentUser;

    public ConfigServices serviceConfigs;
    ConfigSetting configSetting;
    /**
     * Volatile because it may be written on one thread and read on another; getDynamicString
     * copies it once into a local so the null check and the lookup use the same object.
     */
    volatile FLObject dynamicStrings;
    public ConfigPopularSearches popularSearches;
    public Bundle launchExtras;
    public List<ContentDrawerListItem> contentDrawerItems;
    public CrashManager crashReporter;

    Handler mainHandler;
    String apiClientId;

    private File sharedDirectory;

    /** We use a SQLite database to store most important data. */
    private SQLiteDatabase userDatabase;

    /**
     * SystemClock.elapsedRealtime() at the last resume; enterBackground subtracts it to get the
     * time spent.
     */
    public long resumedAtMillis;
    /**
     * While false, each resume from the background queues the resume task; markNetworkResumeSent
     * sets it.
     */
    boolean networkResumeSent;
    private ContentDrawerHandler contentDrawer;
    /**
     * Created on first use by getUpdateDialogHelper.
     */
    ImageToast updateDialogHelper;

    /** Manages app wide audio playback */
    FLAudioManager audioManager;

    /**
     * Once all the settings are loaded from the server
     */
    boolean settingsLoaded;

    /**
     * Pauses the network after the app went to the background
     */
    TimerTask idleTimerTask;

    public boolean isTabletLayout;
    public boolean isPhoneLayout;
    public Bundle savedExtras;
    public ConfigEdition currentEdition;
    public boolean hasPendingUpdate;
    public boolean isLowMemory;
    public int landscapeSizeFlag;
    /**
     * Content sizes per orientation recorded by updateLayoutSize; the margins are the screen size
     * minus the last recorded content size.
     */
    int landscapeWidth;
    int landscapeHeight;
    int portraitWidth;
    int portraitHeight;
    int landscapeMarginX;
    int landscapeMarginY;

    /** Get the latest installed app version. Will be null if app is freshly installed */
    public String installedVersion;

    public TouchTracker touchTracker;
    /**
     * Handed null and then cleared by cancelPending.
     */
    public Callback2<Object> pendingCallback;
    public boolean startExceptionHandler;
    /**
     * The last started activity; cleared only when that same activity stops, and read by
     * getCurrentSection.
     */
    public FlipboardActivity foregroundActivity;
    public UsageEvent$AppEnterNavFrom lastNavFrom;
    public Typeface lightTypeface;
    public Typeface boldSerifTypeface;

    /**
     * Config services by id, read by getConfigService, hasService and getLoggedInServices.
     */
    public ConcurrentHashMap<String, ConfigService> serviceMap = new ConcurrentHashMap<>();
    /** The read-later services, services.json's readLaterServices. */
    public List<ConfigService> serviceList = new ArrayList<>();
    public final CrashInfo crashInfo = new CrashInfo();

    /**
     * Starts from the release flags and is replaced in the constructor by the saved pref; while
     * true, resume and the blocking config load leave the network as it is.
     */
    public boolean shouldShowDataUseDialog = isChinaRelease && isSamsungStore;

    /**
     * elapsedRealtime of the last magazine fetch on resume; starting at 0 means the first resume
     * fetches unless the device booted less than one interval ago.
     */
    long lastMagazineFetchMillis = 0L;

    /** Watches background tasks that take too long when set. */
    public boolean useBackgroundExecutor = false;

    int launchCount = 0;

    /**
     * One watcher per resource path. The synchronized map guards single calls only, so
     * get-then-put and iteration hold its lock, as loadFile and checkRemoteFilesForUpdate do.
     */
    public final Map<String, RemoteFileWatcher> fileCacheEntries = Collections.synchronizedMap(new HashMap<>());

    /**
     * Set while a read-state batch is being sent, so a second batch does not start meanwhile.
     */
    AtomicBoolean sharingInProgress = new AtomicBoolean(false);
    /**
     * Items marked read locally, keyed by id, waiting for markItemRead to send them.
     */
    Map<String, FeedItem> unreadItems = new ConcurrentHashMap<>();

    /**
     * The "flipboard_settings" file; uid, udid and tuuid live in the separate file from
     * getUidPrefs.
     */
    public final SharedPreferences prefs;

    /** Listens to toc and item changes. */
    public final DefaultDispatcher<FlipboardManager, FlipboardManager$SectionsAndAccountMessage, Object> sectionsAndAccountListeners;

    public boolean internalBuildFlag;

    /** Set once the user was asked to sign in again to an expired service, so it is asked once. */
    boolean reloginShown;

    /** Lower-case country code saved in the prefs, or null. */
    public String countryCode;

    /** The running refresh of the user's sections, if any. */
    private SectionLoader refreshLoader;

    /**
     * Supports an app wide timer
     */
    public final Timer sharedTimer;

    public Context appContext;

    private File filesDir;

    public boolean isOffline;

    /** Set while a paired device group is connected by url; its last use time is then kept. */
    public boolean urlForGroupPairConnected;
    public long lastUseTime;

    public DownloadCache flipboardCache;

    public ServiceHandler pushRegistrar;

    /**
     * The thread that ran the constructor; isOnMainThread compares against it.
     */
    private Thread uiThread;
    public Handler mainLooperHandler;

    public String udid;
    public String tuuid;
    /**
     * The first (up to) three hex digits of udid as a number, so it lies in 0..4095.
     */
    int udidShard;

    public final Typeface normalTypeface;
    public Typeface boldTypeface;
    public Typeface normalSerifTypeface;
    public final Typeface mediumTypeface;
    public final Typeface mediumCondensedTypeface;

    HintManager pendingCache;

    /** Track the last known location of device */
    public Location lastLocation;

    /**
     * Tracks ids already requested and answers from cached commentary when the network may not be
     * used.
     */
    private final ActivityCache commentaryCache;

    /**
     * Set at the end of the constructor to the length of the drawable id table.
     */
    private int sectionKindCount;

    /**
     * Schedules the idle task with the wifi or non-wifi delay from config, given in seconds (30
     * becomes 30000 ms), and keeps it in idleTimerTask so a starting activity can cancel it. Audio
     * that is prepared or playing is paused, then an exit usage event is logged.
     */
    static void enterBackground(FlipboardManager manager, FlipboardActivity activity) {
        manager.sharedTimer.schedule(manager.idleTimerTask = new FlipboardManager$29(manager),
                NetworkManager.instance.isWifiConnected() ? manager.getConfigSetting().PauseNetworkAfterBackgroundedDelayWifi * 1000L
                : manager.getConfigSetting().PauseNetworkAfterBackgroundedDelay * 1000L);
        Log log = FlipboardActivity.activitiesLog;
        if (manager.audioManager != null) {
            FLAudioManager audioManager = manager.audioManager;
            if (audioManager.isPlaying()) {
                MediaPlayerService service = audioManager.mediaPlayerService;
                if (service.player != null && (service.player.isPrepared() || service.player.isPlaying())) {
                    service.pausePlayback("appBackgrounded", true);
                }
            }
        }
        UsageEvent event = UsageEvent.create(UsageEvent$EventAction.exit, UsageEvent$EventCategory.app);
        long timeSpent = SystemClock.elapsedRealtime() - manager.resumedAtMillis;
        // only report time spent between zero and twelve hours
        if (timeSpent < 43200000L && timeSpent >= 0L) {
            event.set(UsageEvent$CommonEventData.time_spent, Long.valueOf(timeSpent));
        } else {
            Log.mainLog.warn("time_spent on exit event is too high/low to be accurate");
            UsageLogger.log(UsageEvent$EventAction.unwanted, "invalid_time_spent_on_app_exit");
        }
        event.set(UsageEvent$CommonEventData.nav_from, activity.getNavFrom());
        // The type is "exit" once no activity is active, and "background" while one still is.
        boolean exiting = FlipboardActivity.getActiveActivityCount() == 0;
        event.set(UsageEvent$CommonEventData.type, exiting ? "exit" : "background");
        event.submit();
        // Flushes the logger's queue, this event included.
        UsageLogger.getInstance().flush();
    }

    /**
     * Asks each watched remote file for an unforced update check, and skips all of them while the
     * network is paused; holding the map lock keeps loadFile from adding an entry during the loop.
     */
    static void checkRemoteFilesForUpdate(FlipboardManager manager) {
        if (!NetworkManager.instance.isPaused()) {
            synchronized (manager.fileCacheEntries) {
                for (RemoteFileWatcher watcher : manager.fileCacheEntries.values()) {
                    watcher.checkForUpdate(false);
                }
            }
        }
    }

    static void onAppResumedFromBackground(FlipboardManager manager, FlipboardActivity activity) {
        String navFrom = activity.getNavFrom();
        // The offline state is refreshed on every resume, before anything else uses the network.
        manager.isOffline = !ViewUtil.isNetworkAvailable(FlipboardApplication.instance);
        // While the data-use dialog is still pending, the network is not resumed.
        if (!manager.shouldShowDataUseDialog) {
            NetworkManager.instance.resume();
        }
        // The resume task is queued only until networkResumeSent is set.
        if (!manager.networkResumeSent) {
            manager.runInBackground("appResumedFromBackground", new FlipboardManager$30(manager, navFrom));
        }
        manager.resumedAtMillis = SystemClock.elapsedRealtime();
        HappyUserStats.recordAppResume();
        manager.currentUser.onAppResumed();
        long now = SystemClock.elapsedRealtime();
        long interval = manager.getConfigSetting().MagazineFetchInterval * 1000L;
        // With MagazineFetchInterval 3600, magazines are refetched only when more than 3600000 ms
        // have passed since the last fetch made here.
        if (now - manager.lastMagazineFetchMillis > interval) {
            manager.currentUser.fetchMagazines();
            manager.lastMagazineFetchMillis = now;
        }
    }

    static ImageToast getUpdateDialogHelper(FlipboardManager manager) {
        if (manager.updateDialogHelper == null) {
            manager.updateDialogHelper = new ImageToast(manager.appContext);
        }
        return manager.updateDialogHelper;
    }

    /**
     * Each of these four setters writes one field and returns the value written, so a caller can
     * use it inside an expression.
     */
    static boolean clearPendingUpdate(FlipboardManager manager) {
        manager.hasPendingUpdate = false;
        return false;
    }

    static boolean markSettingsLoaded(FlipboardManager manager) {
        manager.settingsLoaded = true;
        return true;
    }

    static boolean markNetworkResumeSent(FlipboardManager manager) {
        manager.networkResumeSent = true;
        return true;
    }

    static UsageEvent$AppEnterNavFrom clearLastNavFrom(FlipboardManager manager) {
        manager.lastNavFrom = null;
        return null;
    }

    /** Display the latest home style root screen tabs or TOC */
    public final FlipboardManager$RootScreenStyle getRootScreenStyle() {
        // Phones get tabs unless the "settings_tab_homescreen" pref is turned off; tablets always
        // get the TOC.
        return !FlipboardApplication.instance.tablet &&
               prefs.getBoolean("settings_tab_homescreen", true)
             ? FlipboardManager$RootScreenStyle.TAB : FlipboardManager$RootScreenStyle.TOC;
    }

    public static void warmUp() {
    }

    /**
     * Does nothing unless config allows metadata requests. Cover stories are skipped; sections
     * with no feed type and topics with no brick are collected for loading.
     */
    public final void requestSectionMetadata(List<Section> sections) {
        if (configSetting.allowMetaDataRequestForSections) {
            List<Section> orphans = new ArrayList<>();
            for (Section section : sections) {
                if (section.isCoverStories()) {
                    continue;
                }
                // sections without a feed type and topics without a brick need their metadata
                boolean isOrphanSection = section.tocSection.feedType == null;
                boolean isTopic = section.isTopic() && section.tocSection.brick == null;
                if (!isOrphanSection && !isTopic) {
                    continue;
                }
                orphans.add(section);
            }
            if (!orphans.isEmpty()) {
                // All collected sections share one loader built on the shared instance's user,
                // rather than one loader per section.
                SectionLoader loader = sharedInstance.createSectionLoader(sharedInstance.currentUser, false);
                loader.loadLimit = 0;
                for (Section section : orphans) {
                    loader.addSection(section, null, null);
                }
                loader.start();
            }
        }
    }

    /** The first launch of app and no installed version number persisted. */
    public final boolean isFreshInstall() {
        // Release flags aside, an install is fresh when getInstalledVersion finds no saved version
        // and no debug fallback.
        return !isChinaRelease && getInstalledVersion() == null;
    }

    /**
     * Matching is case-sensitive and any unknown name gets the normal typeface; a null name throws
     * NullPointerException at the first equals.
     */
    public final Typeface getTypefaceByName(String typefaceName) {
        Typeface typeface = sharedInstance.normalTypeface;
        if (typefaceName.equals("medium")) {
            typeface = sharedInstance.mediumTypeface;
        } else if (typefaceName.equals("bold")) {
            typeface = sharedInstance.boldTypeface;
        } else if (typefaceName.equals("light")) {
            typeface = sharedInstance.lightTypeface;
        } else if (typefaceName.equals("normalSerif")) {
            typeface = sharedInstance.normalSerifTypeface;
        } else if (typefaceName.equals("normalItalicSerif")) {
            typeface = sharedInstance.italicSerifTypeface;
        } else if (typefaceName.equals("boldSerif")) {
            typeface = sharedInstance.boldSerifTypeface;
        } else if (typefaceName.equals("boldItalicSerif")) {
            // The bold italic serif face is created on its first request and reused afterwards.
            if (boldItalicSerifTypeface == null) {
                boldItalicSerifTypeface = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
            }
            typeface = sharedInstance.boldItalicSerifTypeface;
        } else if (typefaceName.equals("mediumCondensed")) {
            typeface = sharedInstance.mediumCondensedTypeface;
        }
        return typeface;
    }

    /**
     * Get the url to the {@code now} page, using the china url in china releases.
     */
    public static String getNowUrl() {
        return FlipboardManager.isChinaRelease ? "http://short.example/now_china" : "http://short.example/now";
    }

    public final boolean isOnMainThread() {
        // Correct only because the constructor, which captured uiThread, runs on the main thread.
        return Thread.currentThread() == uiThread;
    }

    public final void post(Runnable task) {
        mainLooperHandler.post(task);
    }
    
    public final void postDelayed(Runnable task, long delayMillis) {
        mainLooperHandler.postDelayed(task, delayMillis);
    }

    /**
     * On the UI thread the task has finished when this returns; from any other thread it is queued
     * and runs later.
     */
    public final void runOnUiThread(Runnable task) {
        if (isOnMainThread()) {
            task.run();
        } else {
            post(task);
        }
    }    

    /**
     * Same as postDelayed with the arguments swapped.
     */
    public final void postDelayedWithDelayFirst(long delayMillis, Runnable task) {
        mainLooperHandler.postDelayed(task, delayMillis);
    }

    public final void cancelPost(Runnable task) {
        mainLooperHandler.removeCallbacks(task);
    }

    /** Runs the task on the background executor, watching it for ten seconds when requested. */
    @SuppressLint("NewApi")
    public final void runInBackground(String name, Runnable task) {
        // From API 11 tasks go to the background pool. With useBackgroundExecutor set, each task
        // is wrapped in a TimedRunnable and a timer task checks on it after 10000 ms under the
        // given name. Below API 11 the task is posted to mainHandler instead.
        if (Build.VERSION.SDK_INT >= 11) {
            if (useBackgroundExecutor) {
                TimedRunnable trackedTask = new TimedRunnable(task);
                backgroundExecutor.execute(trackedTask);
                sharedTimer.schedule(new FlipboardManager$3(this, trackedTask, name), 10000L);
            } else {
                backgroundExecutor.execute(task);
            }
        } else {
            mainHandler.post(task);
        }
    }

    public final void postOnMainDelayed(int millis, Runnable task) {
        mainHandler.postDelayed(task, millis);
    }

    public final boolean isDragging() {
        return touchTracker != null && touchTracker.dragging;
    }

    /** Returns true if the tracked offset exceeds the move threshold */
    public final boolean hasTouchMoved() {
        // Either axis is enough, in either direction: with a threshold of 10, an offsetX of -12
        // counts as moved.
        return touchTracker != null &&
                (Math.abs(touchTracker.offsetX) > TouchTracker.moveThreshold
                        || Math.abs(touchTracker.offsetY) > TouchTracker.moveThreshold);
    }

    public final boolean isMultiTouch() {
        return touchTracker != null && touchTracker.multiTouch;
    }

    /**
     * Sets both first launch flags.
     */
    public final void markFirstLaunch() {
        // Two separate edits, each applied asynchronously. Both flags read true when unset, so an
        // empty prefs file also counts as a first launch.
        prefs.edit().putBoolean("do_first_launch", true).apply();
        prefs.edit().putBoolean("do_first_launch_category", true).apply();
    }

    /** User has completely launched by now */
    public final void clearFirstLaunch() {
        prefs.edit().putBoolean("do_first_launch", false).apply();
        prefs.edit().putBoolean("do_first_launch_category", false).apply();
    }

    public final boolean isFirstLaunch() {
        return prefs.getBoolean("do_first_launch", true);
    }

    public static boolean isFirstLaunchCategory() {
        return FlipboardManager.sharedInstance.prefs.getBoolean("do_first_launch_category", true);
    }

    /** Returns whether or not the feed is frozen */
    public final boolean isFeedFrozen() {
        boolean frozen = false;
        // The freeze is off unless the pref was set.
        if (prefs.getBoolean("freeze_feeds", false)) {
            Log log = Log.mainLog;
            frozen = true;
        }
        return frozen;
    }

    public static boolean isMagazineDisabled() {
        // Only China releases let the config turn magazines off.
        if (FlipboardManager.isChinaRelease && !FlipboardManager.sharedInstance.getConfigSetting().MagazineEnabled) {
            return true;
        }
        return false;
    }

    /** Listen to the table of contents data. */
    public final void addListener(MessageListener<FlipboardManager, FlipboardManager$SectionsAndAccountMessage, Object> l) {
        sectionsAndAccountListeners.addObserver(l);
    }
    
    /** Unregister from table of contents data. */
    public final void removeListener(MessageListener<FlipboardManager, FlipboardManager$SectionsAndAccountMessage, Object> l) {
        sectionsAndAccountListeners.removeObserver(l);
    }

    public final void fetchActivity(List<FeedItem> list) {
        fetchActivityWithCallback(list, null);
    }

    public final void fetchActivityWithCallback(List<FeedItem> list, CommentaryCallback callback) {
        // A null or empty list returns without calling the callback.
        if (list == null || list.size() == 0) {
            return;
        }
        // One timestamp is used to check every item and is passed on as the fetch time, so the
        // whole batch is stamped alike.
        long currentTime = System.currentTimeMillis();

        Map<String, Object> items = new HashMap<>();
        List<String> fetchIds = new ArrayList<>();
        for (FeedItem item : list) {
            if (item.canFetchActivity() && item.shouldFetchActivity(currentTime)) {
                // Sections and section covers are keyed by their section's socialId and skipped
                // without one; other items use their activity id.
                if (item.isSection() || item.isSectionCover()) {
                    if (item.section != null && item.section.socialId != null) {
                        items.put(item.section.socialId, item.section);
                        fetchIds.add(item.section.socialId);
                    }
                } else {
                    String id = item.getItemActivityId();
                    items.put(id, item);
                    fetchIds.add(id);
                }
            }
            // Cross posts are checked on their own, whether or not the parent item qualified.
            if (item.crossPosts != null && item.crossPosts.size() > 0) {
                for (FeedItem i: item.crossPosts) {
                    if (i.canFetchActivity() && i.shouldFetchActivity(currentTime)) {
                        items.put(i.getItemActivityId(), i);
                        fetchIds.add(i.getItemActivityId());
                    }
                }
            }
        }

        // Called even when no id was collected; fetchCommentary then answers at once with an empty
        // result.
        fetchCommentary(fetchIds, new FlipboardManager$4(this, callback, items, currentTime));
    }

    public final void fetchCommentary(List<String> ids, CommentaryCallback callback) {
        ActivityCache cache = this.commentaryCache;
        List<String> pendingIds = null;
        for (String id : ids) {
            // skip synthetic ids and ids that are already being fetched
            if (id != null && !id.startsWith("synthetic") && cache.requestedIds.putIfAbsent(id, id) == null) {
                if (pendingIds == null) {
                    pendingIds = new ArrayList<>();
                }
                pendingIds.add(id);
            }
        }
        Integer.valueOf(pendingIds == null ? -1 : pendingIds.size());
        Integer.valueOf(ids.size());
        // No id left means an immediate success with an empty item list and no network use. When
        // the network may not be used, or is on demand, the cache answers. Otherwise one request
        // goes to the commentary endpoint through a wrapper that also receives the pending ids.
        if (pendingIds == null) {
            CommentaryResult result = new CommentaryResult();
            result.items = new ArrayList<>();
            callback.notifySuccess(result);
        } else if (!NetworkManager.instance.canUseNetwork()) {
            Integer.valueOf(pendingIds.size());
            cache.loadCached(pendingIds, callback);
        } else if (NetworkManager.instance.isOnDemand()) {
            Integer.valueOf(pendingIds.size());
            cache.loadCached(pendingIds, callback);
        } else {
            Integer.valueOf(pendingIds.size());
            User user = sharedInstance.currentUser;
            Flap flap = sharedInstance.getFlap();
            ActivityCache$2 cacheCallback = new ActivityCache$2(cache, pendingIds, callback);
            new CommentaryRequest(flap, user).request(pendingIds, "/v1/social/commentary", cacheCallback);
        }
    }

    /**
     * Fetches the user state of the given items, their sections and cross posts.
     */
    public final void fetchSocialActivity(List<FeedItem> items, CommentaryCallback c) {
        // Unlike fetchActivityWithCallback, this applies no canFetch or timing check and asks for
        // every item, section and cross post. An empty list does nothing, and a repeated id
        // appears twice in ids while the map keeps one object for it.
        if (items.size() != 0) {
            Map<String, Object> objects = new HashMap<>();
            List<String> ids = new ArrayList<>();

            for (FeedItem item: items) {
                objects.put(item.getItemActivityId(), item);
                ids.add(item.getItemActivityId());
                if (item.isSection() && item.section != null && item.section.socialId != null) {
                    objects.put(item.section.socialId, item.section);
                    ids.add(item.section.socialId);
                }
                if (item.crossPosts != null && item.crossPosts.size() > 0) {
                    for (FeedItem i: item.crossPosts) {
                        objects.put(i.getItemActivityId(), i);
                        ids.add(i.getItemActivityId());
                    }
                }
            }

            FlipboardManager$5 updateResponseHandler = new FlipboardManager$5(this, objects, c, ids);
            new SocialActivityRequest(this, currentUser).request(ids, updateResponseHandler);
        }
    }

    /**
     * Gives each fetched activity item to the object asked for under its id, stamped with the
     * fetch time.
     */
    static void applyCommentary(CommentaryResult result, Map<String, Object> objects, long fetchTime) {
        // A null result or item list does nothing. Ids missing from the map, and objects that do
        // not implement HasCommentaryItem, are skipped.
        if (result != null && result.items != null) {
            for (CommentaryResult$Item item : result.items) {
                Object target = objects.get(item.id);
                if (target instanceof HasCommentaryItem) {
                    ((HasCommentaryItem) target).setCommentary(item, fetchTime);
                }
            }
        }
    }

    /**
     * Makes an account just created on the server the current user's. A user not yet known to
     * the server keeps its sections and sends them as the new account's state.
     */
    final void adoptCreatedAccount(UserInfo info) {
        // A user with no uid yet takes the server's id and keeps its sections. A user with a
        // different uid is replaced through setUser by a new User for the server's id. A matching
        // uid keeps the same object.
        User user = currentUser;
        if (!user.hasUid()) {
            user.setUid(String.valueOf(info.userid));
        } else if (!user.uid.equals(String.valueOf(info.userid))) {
            user = new User(String.valueOf(info.userid));
            setUser(user);
        }
        user.setPushNotificationSettingsServices(info.myServices, info.myReadLaterServices);
        user.syncUserState(null);
        sectionsAndAccountListeners.notifyObservers(FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED, user);
    }

    public final FlapTask createAccount(String password, String email, String realName, String image, String from, MessageListener<FlipboardManager, FlipboardManager$CreateAccountMessage, Object> l) {
        // The caller's listener is wrapped before it goes to the inherited createAccount with the
        // current user.
        return createAccount(currentUser, password, email, realName, image, from, new FlipboardManager$6(this, l));
    }

    public final FlapTask createAccountWithFacebook(String id, String from, MessageListener<FlipboardManager, FlipboardManager$CreateAccountMessage, Object> l) {
        User user = sharedInstance.currentUser;
        FlipboardManager$7 callback = new FlipboardManager$7(this, l);
        CreateSsoAccountRequest request = new CreateSsoAccountRequest(this, user);
        request.callback = callback;
        request.serviceId = id;
        // A null source defaults to "flipboard".
        request.from = from == null ? "flipboard" : from;
        request.start();
        return request;
    }

    public final FlapTask createAccountForService(String service, String socialData, String API_Token, String from, MessageListener<FlipboardManager, FlipboardManager$CreateAccountMessage, Object> l) {
        FlipboardManager$8 handler = new FlipboardManager$8(this, l);

        // Each of five service names gets its own request type built on the current user. Only the
        // first and last branches set a source, defaulting a null one, and only the last sends the
        // API token. Any other name returns null without sending a request.
        if ("facebook".equals(service)) {
            User user = sharedInstance.currentUser;
            CreateSsoTokenAccountRequest request = new CreateSsoTokenAccountRequest(this, user);
            request.callback = handler;
            request.accessToken = socialData;
            request.from = from == null ? "flipboard" : from;
            request.start();
            return request;
        } else if ("googleplus".equals(service)) {
            User user = sharedInstance.currentUser;
            GooglePlusCreateAccountRequest request = new GooglePlusCreateAccountRequest(this, user);
            request.callback = handler;
            request.token = socialData;
            request.start();
            return request;
        } else if ("twitter".equals(service)) {
            User user = sharedInstance.currentUser;
            TwitterCreateAccountRequest request = new TwitterCreateAccountRequest(this, user);
            request.callback = handler;
            request.token = socialData;
            request.start();
            return request;
        } else if ("wechat".equals(service)) {
            User user = sharedInstance.currentUser;
            WechatCreateAccountRequest request = new WechatCreateAccountRequest(this, user);
            request.callback = handler;
            request.token = socialData;
            request.start();
            return request;
        } else if ("samsung".equals(service)) {
            SsoCreateAccountRequest request = new SsoCreateAccountRequest(this, sharedInstance.currentUser);
            request.callback = handler;
            request.token = socialData;
            request.service = service;
            request.apiToken = API_Token;
            request.from = from == null ? "flipboard" : from;
            request.start();
            return request;
        }
        return null;
    }

    public final FlapTask login2(String username, String password, boolean forceRegister, MessageListener<FlipboardManager, FlipboardManager$LoginMessage, Object> l) {
        User user = currentUser;
        FlipboardManager$10 callback = new FlipboardManager$10(this, l);
        // The listener is wrapped and the login goes through a request built on the current user.
        return new FlipboardLoginRequest(this, user).login(username, password, forceRegister, callback);
    }

    public final void loginWithUserInfo(UserInfo info, MessageListener<FlipboardManager, FlipboardManager$LoginMessage, Object> l) {
        // A new User is built from the server id and made current through setUser before magazines
        // are fetched and the listener is attached.
        User user = new User(String.valueOf(info.userid));
        user.setPushNotificationSettingsServices(info.myServices, info.myReadLaterServices);
        setUser(user);
        user.fetchMagazines();
        // Sync all sections
        user.addListener(new FlipboardManager$11(this, l));
    }

    public final RemoteFileWatcher loadFile(String resourcePath, RemoteFileListener l) {
        RemoteFileWatcher wf;
        // Get-or-create runs under the map lock, so two callers for one path share a watcher; the
        // listener steps below run outside the lock.
        synchronized (fileCacheEntries) {
            wf = fileCacheEntries.get(resourcePath);
            if (wf == null) {
                wf = new RemoteFileWatcher(resourcePath);
                fileCacheEntries.put(resourcePath, wf);
            }
        }

        // If there is no listener, just return
        if (l == null) {
            return wf;
        }

        // Guard against duplicates
        if (!wf.listeners.contains(l)) {
            wf.listeners.add(l);
        }

        // If already loaded, notify immediately
        if (wf.loaded) {
            try {
                byte[] contentBytes = wf.readContents();
                if (contentBytes != null) {
                    wf.setLoaded(true);
                    l.onContentBytes(wf.watchedName, contentBytes, false);
                } else {
                    l.onContentString("missing local file for: " + wf.watchedName);
                }
            } catch (IOException e) {
                wf.removeLocalCopy(e);
            }
        }

        return wf;
    }

    /**
     * Adds the account and, unless it is a read later service, the Service Section for the specified service.
     * <p>
     * The {@code listener} receives the new Section, or null when no section was added.
     */
    public final Section addServiceSection(String service, UserInfo userInfo, String from, MessageListener<FlipboardManager, Section, Object> listener) {
        UserService userService = null;
        boolean serviceFound = false;
        // Read-later services are searched only when myServices is non-null and held no match;
        // serviceFound marks a read-later match.
        if (userInfo.myServices != null) {
            for (UserService u : userInfo.myServices) {
                if (u.service != null && u.service.equals(service)) {
                    userService = u;
                    break;
                }
            }
            if (userService == null) {
                // Find account among the read later services
                for (UserService u : userInfo.myReadLaterServices) {
                    if (u.service != null && u.service.equals(service)) {
                        userService = u;
                        serviceFound = true;
                        break;
                    }
                }
            }
        }

        // An account is added even when no service matched, in which case its userService is null.
        currentUser.addAccount(new Account(userService, currentUser, serviceFound));

        // Read-later services and configured services that cannot be read get no section and the
        // listener receives null. The listener is not called at all when nothing matched, and the
        // method always returns null.
        if (userService != null) {
            Section section;
            if (serviceFound) {
                section = null;
            } else if (getConfigService(userService.service) != null && !getConfigService(userService.service).canRead) {
                section = null;
            } else {
                section = currentUser.addSection(new Section(userService), from);
            }
            listener.onMessage(this, section, null);
        }
        return null;
    }

    /**
     * Removes the account, its settings and its sections for the given service.
     */
    public final void removeAccount(String serviceName) {
        System.currentTimeMillis();

        // Nothing happens when the user has no account for the service.
        Account account = currentUser.getAccount(serviceName);

        if (account != null) {
            currentUser.removeAccounts(Collections.singletonList(account));
            currentUser.removeSectionsForService(serviceName);

            // The settings class is named from the service: "example" becomes
            // flipboard.settings.Example. When no such class exists, there are no prefs to clear.
            String className = Format.format("flipboard.settings.%s%s", serviceName.substring(0,1).toUpperCase(), serviceName.substring(1));
            try {
                Class klass = Class.forName(className);
                Settings.getPrefsFor(klass).edit().clear().apply();
            } catch (ClassNotFoundException e) {
                // ignore
            }

            Flap flap = getFlap();
            User user = currentUser;
            // The server is told with no callback, so its result is not awaited.
            RemoveServiceRequest request = new RemoveServiceRequest(flap, user);
            request.service = serviceName;
            request.callback = null;
            request.start();

            FlipboardUtil.broadcastUserSync(currentUser.uid, tuuid, serviceName, true);
            // Any of the user's sections still tied to the service is fetched again.
            for (Section section: currentUser.sections) {
                if (section.tocSection.service.equals(serviceName)) {
                    section.fetchItems(true, (Callback2) null, (Bundle) null);
                }
            }
        }
    }

    /** Stops the work of a user that is no longer the current one. */
    final void releaseUser(User user) {
        // Cancels the user's pending requests and stops it listening for pref changes.
        cancelRequests(user);
        prefs.unregisterOnSharedPreferenceChangeListener(user);
    }

    /** Deletes everything stored for a user that is no longer the current one. */
    final void dropUser(User user) {
        // The current user's rows are never deleted, whether matched by object or by uid; the same
        // four tables that loadUserData reads are cleared for the given uid.
        if (user == currentUser || user.uid.equals(currentUser.uid)) {
            return;
        }
        SQLiteDatabase database = getDatabase();
        for (String table : new String[] {"sections", "accounts", "userstate", "magazines"}) {
            database.delete(table, "uid = ?", new String[] {user.uid});
        }
    }

    /** The user got its server uid: it is saved and announced as the current user again. */
    final void userChanged(User user) {
        if (user == currentUser) {
            setUser(user);
        }
    }

    /** The user's state was loaded or replaced: push types it lacks get their defaults. */
    final void userStateChanged(User user) {
        updatePushNotificationSettings(user);
    }

    /**
     * Refreshes, in one request, the current user's sections that need it. force marks a refresh
     * the user asked for.
     */
    public final void refreshSections(boolean force) {
        // Only sections that report needsRefresh are loaded. With none, no loader starts and
        // refreshLoader keeps its previous value.
        List<Section> stale = new ArrayList<>();
        for (Section section : currentUser.sections) {
            if (section.needsRefresh()) {
                stale.add(section);
            }
        }
        if (!stale.isEmpty()) {
            SectionLoader loader = createSectionLoader(currentUser, force);
            loader.addSections(stale);
            refreshLoader = loader;
            loader.execute();
        }
    }

    public final boolean isRefreshing() {
        // refreshLoader stays set after it finishes; it counts as refreshing only while it is
        // still in pendingRequests, checked under that list's lock.
        synchronized (pendingRequests) {
            return refreshLoader != null && pendingRequests.contains(refreshLoader);
        }
    }

    /** Loads the given sections of the current user in one request. */
    public final void fetchSections(List<Section> sections) {
        SectionLoader loader = createSectionLoader(currentUser, false);
        loader.addSections(sections);
        loader.execute();
    }

    /** A bare file name is one of flap's static files; anything else must be a url. */
    static boolean isFlapStaticFile(String name) {
        // "config.json" is a static file; anything containing a slash, such as "a/b.json", is not.
        return name.indexOf('/') < 0;
    }

    public final File getSharedDirectory() {
        // Created on first call as "shared" under the app's files directory, then reused.
        if (sharedDirectory == null) {
            sharedDirectory = new File(filesDir, "shared");
            if (!sharedDirectory.exists()) {
                sharedDirectory.mkdirs();
            }
        }
        return sharedDirectory;
    }

    /** Tells the user in front that a file could not be loaded. */
    public static void onLoadError() {
        sharedInstance.runOnUiThread(new FlipboardManager$9(sharedInstance));
    }

    public final void cancelPending() {
        // The pending callback is given null and is cleared even if it throws; without one, a
        // UI-thread task runs instead.
        if (pendingCallback != null) {
            try {
                pendingCallback.accept(null);
            }
            finally {
                pendingCallback = null;
            }
        } else {
            runOnUiThread(new FlipboardManager$14(this));
        }
    }

    public final void broadcastQuit() {
        Intent i = new Intent();
        i.setAction("flipboard.app.QUIT");
        appContext.sendBroadcast(i);
    }

    /**
     * Resets to an anonymous user and restarts with the first run screen.
     */
    public final void restartToFirstRun(FlipboardActivity activity) {
        // The sign-out is broadcast before clearUser because it needs the old uid.
        FlipboardUtil.broadcastUserSync(currentUser.uid, tuuid, "flipboard", true);
        if (activity != null) {
            activity.finish();
        }

        // Order matters: the quit broadcast goes out, the user is cleared, and the first-launch
        // flags are set before the first run screen starts and reads them.
        broadcastQuit();
        clearUser();
        markFirstLaunch();
        Intent i = new Intent(activity == null ? appContext : activity, FirstRunActivity.class);
        // NEW_TASK is needed because the activity may be started from the application context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(i);
    }

    public final void clearUser() {
        // Create a new user
        User newUser = new User("0");
        newUser.removeAllSections();
        ArrayList<Account> accounts = new ArrayList<Account>(newUser.accounts.values());
        newUser.removeAccounts(accounts);
        newUser.accounts.clear();

        setUser(newUser);
    }

    /** Switches to the given user and saves the ids to the uid prefs. */
    public final void setUser(User user) {
        // The same object only re-signs push and re-announces its sections. A different object
        // first clears the tokens and saves them into the old user's account, since currentUser is
        // still the old one during saveFlipboardToken.
        if (currentUser == user) {
            pushRegistrar.onSignIn(user);
            notifySectionsReset();
        } else {
            boolean sameUser;
            if (currentUser != null) {
                User old = currentUser;
                sameUser = old.uid.equals(user.uid);
                this.accessToken = null;
                this.refreshToken = null;
                saveFlipboardToken();
                // A different uid releases the old user. One with a server uid gets a last sync
                // before deletion in the background; one without is handled by a task 500 ms
                // later. Push is signed out in both cases. The first user ever set counts as the
                // same user.
                if (!sameUser) {
                    releaseUser(old);
                    if (old.hasUid()) {
                        old.flipboardManager.runInBackground("User:oneLastSyncThenDelete", new User$7(old));
                    } else {
                        postOnMainDelayed(500, new FlipboardManager$16(this, old));
                    }
                    pushRegistrar.onSignOut(old);
                }
            } else {
                sameUser = true;
            }

            currentUser = user;

            // Push sign-in runs when the uid changed, or on every switch when push is not
            // supported.
            if (!sameUser || !pushRegistrar.isSupported(appContext)) {
                pushRegistrar.onSignIn(currentUser);
            }
            notifySectionsReset();

            // Each newly set user gets an observer from this manager.
            user.addObserver(new FlipboardManager$17(this));
        }

        SharedPreferences idPrefs = getUidPrefs();
        // A new tuuid is made when there is none, or when going anonymous while the saved uid is
        // not "0": saved "123" with new uid "0" gives a fresh random tuuid.
        boolean needsNewTuuid = tuuid == null || ("0".equals(currentUser.uid) && !"0".equals(idPrefs.getString("uid", null)));
        if (needsNewTuuid) {
            tuuid = UUID.randomUUID().toString();
            Log log = Log.mainLog;
        }

        // broadcast uid
        String savedUid = idPrefs.getString("uid", null);
        String savedUdid = idPrefs.getString("udid", null);
        String savedTuuid = idPrefs.getString("tuuid", null);
        // The three ids are rewritten and broadcast only when any of them differs from what was
        // saved.
        if (savedUid == null || !savedUid.equals(currentUser.uid) ||
                savedUdid == null || !savedUdid.equals(udid) ||
                savedTuuid == null || !savedTuuid.equals(tuuid)) {
            idPrefs.edit().putString("uid", currentUser.uid).putString("udid", udid).putString("tuuid", tuuid).apply();
            FlipboardUtil.broadcastUserSync(currentUser.uid, tuuid, null, false);

            idPrefs.edit().putBoolean("sync_sstream_account", true).apply();
        }
        idPrefs.getString("uid", null);
        idPrefs.getString("udid", null);
        idPrefs.getString("tuuid", null);
    }

    private void notifySectionsReset() {
        sectionsAndAccountListeners.notifyObservers(
                FlipboardManager$SectionsAndAccountMessage.RESET_SECTIONS,
                currentUser.sections
        );
    }

    final void notifySomeSectionsNeedUpdate(boolean needsUpdate) {
        sectionsAndAccountListeners.notifyObservers(
                FlipboardManager$SectionsAndAccountMessage.SOME_SECTIONS_NEED_UPDATING,
                needsUpdate
        );
    }

    final void loadUserData(User user) {
        // The anonymous "0" user has nothing stored. Each table is read in its own transaction by
        // a handler given the user.
        if (!user.uid.equals("0")) {
            String[] tables = new String[] {"sections", "accounts", "userstate", "magazines"};
            for (int i = 0; i < tables.length; i++) {
                runDatabaseTask(tables[i], false, new FlipboardManager$18(this, user));
            }
        }
    }

    public final void requestApiToken(ResultCallback2<FLObject> callback) {
        // Without a client id, the api clients are fetched first; with one, the token request goes
        // to the server with the current user.
        if (this.apiClientId == null) {
            Log.logApi(Log$Level.DEBUG, "apiClientId is empty. Request api client id");
            fetchCommentaryApiClients(new FlipboardManager$19(this, callback));
        } else {
            Log.logApi(Log$Level.DEBUG, "Request API token from flap");
            User user = currentUser;
            String clientId = this.apiClientId;
            FlipboardManager$20 handler = new FlipboardManager$20(this, callback);
            new ApiTokenRequest(this, user).request(clientId, handler);
        }
    }

    final void saveFlipboardToken() {
        // Nothing is saved without a current user or without its "flipboard" account.
        if (currentUser != null) {
            Account account = currentUser.getAccount("flipboard");
            if (account != null) {
                account.userService.accessToken = accessToken;
                account.userService.refreshToken = refreshToken;
                account.save();
                FlipboardUtil.broadcastUserSync(currentUser.uid, tuuid, "flipboard", false);
            }
        }
    }

    public final void uploadBytes(byte[] bytes, String contentType, ResultCallback2<FLObject> callback) {
        User user = currentUser;
        new UploadRequest(this, user).upload(bytes, contentType, callback);
    }

    public static String addChinaVariant(String url) {
        // Only urls containing the matched host text change: one with a query gets "&locale=cn"
        // appended, one without gets "?locale=cn".
        if (FlipboardManager.isChinaRelease && url.contains("link.example")) {
            if (url.contains("?")) {
                url = url + "&locale=cn";
            } else {
                url = url + "?locale=cn";
            }
        }
        return url;
    }

    /** Invites a person by email address, in the name of the given user. */
    public final void sendInvite(User user, String email, String name, ResultCallback2<FLObject> callback) {
        new InviteRequest(this, user).start(email, name, callback);
    }

    /** An ad passed on a page has had its impression reported; its turn in the placement is over. */
    public final void cycleAd(String placement, Ad ad) {
        // Only logs the placement and the ad's impression value.
        FLAdManager.log.info("ad cycled in %s: %s", placement, ad.getImpressionValue());
    }

    public final void reserveUrl(ResultCallback2<FLObject> callback) {
        User user = currentUser;
        new ReserveUrlRequest(this, user).start(callback);
    }

    public final synchronized Flap getFlap() {
        // The manager itself is the Flap.
        return this;
    }

    /**
     * Returns the loaded config settings, or defaults until they are loaded.
     */
    public final ConfigSetting getConfigSetting() {
        ConfigSetting setting;
        // Until settings load, each call returns a new default ConfigSetting, so writes to it are
        // lost and two calls give different objects.
        if (!settingsLoaded) {
            Log log = Log.mainLog;
            Integer.valueOf(1);
            setting = new ConfigSetting();
        } else {
            setting = configSetting;
        }
        return setting;
    }

    /**
     * Blocking call that loads the config settings from the server
     */
    public final ConfigSetting getConfigSettingBlocking() {
        // While the data-use dialog is pending, this skips the network and returns the current
        // settings.
        if (!shouldShowDataUseDialog) {
            boolean wasPaused = NetworkManager.instance.isPaused();
            NetworkManager.instance.resume();
            RemoteFileWatcher watcher = loadFile("config.json", null);
            // Marking the watcher unloaded and forcing the check makes waitUntilLoaded block the
            // calling thread until a fresh copy arrives. An interrupt is only logged, and the
            // settings available then are returned.
            watcher.setLoaded(false);
            watcher.checkForUpdate(true);
    
            try {
                watcher.waitUntilLoaded();
            } catch (InterruptedException e) {
                Log.mainLog.info("%-e", e);
            }
            
            // restore the paused network when the app is not in the foreground
            if (wasPaused && !AppStateHelper.getInstance().isForeground()) {
                NetworkManager.instance.pause();
            }
        }
        return sharedInstance.getConfigSetting();
    }

    public final boolean hasConfigSetting() {
        // True once a config has been read, independently of settingsLoaded.
        return configSetting != null;
    }

    /** Adds missing push notification types with their server defaults to the user's settings. */
    public final void updatePushNotificationSettings(User user) {
        // Nothing happens without a config or a user. Each configured type gets its server
        // default, or true when the defaults lack it.
        if (configSetting != null && user != null) {
            List<String> types = configSetting.PushNotificationSettings;
            FLObject serverDefaults = sharedInstance.getConfigSetting().PushNotificationSettingsDefaults;
            FLObject defaults = serverDefaults == null ? new FLObject() : serverDefaults;

            int size = types != null ? types.size() : 0;
            // this list gets type and the paired default value from server
            List<Pair<String, Boolean>> keys = new ArrayList<Pair<String, Boolean>>(size);

            if (types != null) {
                for (String s : types) {
                    keys.add(new Pair<String, Boolean>(s, Boolean.valueOf(defaults.getBoolean(s, true))));
                }
            }

            FLObject object = user.getPushNotificationSettings();
            if (object == null) {
                object = new FLObject();
            }

            // true only when every existing setting is turned off
            boolean turnedOff = false;
            // A user whose every existing setting is false gets every missing type added as false;
            // an empty settings object keeps the defaults. For example, types a and b with
            // defaults a false: user settings c false give a false and b false, while c true gives
            // a false and b true.
            for (Map.Entry<String, Object> entry : object.entrySet()) {
                turnedOff = entry.getValue().equals(false);
                if (!turnedOff) {
                    break;
                }
            }

            boolean saveToServer = false;
            for (Pair<String, Boolean> pair : keys) {
                if (!object.has(pair.first)) {
                    object.put(pair.first, !turnedOff && pair.second);
                    saveToServer = true;
                }
            }

            // The user's settings are written only when at least one type was missing.
            if (saveToServer) {
                user.setPushNotificationSettings(object);
            }
        }
    }

    /**
     * Returns a list of ConfigServices with certain services filtered out in china samsung releases
     */
    public static List<ConfigService> filterServicesForChina(
            List<ConfigService> serviceConfigs) {
        // In the China store build three service ids are dropped into a new list; otherwise the
        // same list is returned.
        if (FlipboardManager.isChinaRelease && FlipboardManager.isSamsungStore) {
            List<ConfigService> filteredServices = new ArrayList<ConfigService>();
            for (ConfigService service: serviceConfigs) {
                if (service.id.equals("googlereader") || service.id.equals("linkedin") ||
                        service.id.equals("instagram")) {
                    continue;
                }
                filteredServices.add(service);
            }
            serviceConfigs = filteredServices;
        }
        return serviceConfigs;
    }

    public final boolean hasService(String id) {
        return id != null && serviceMap.containsKey(id);
    }

    public final ConfigService getConfigService(String id) {
        // A null id logs a warning and falls back to "flipboard". An unknown id gets a new
        // ConfigService holding only its id, not stored in the map, so the result is never null.
        if (id == null) {
            serviceLog.warn("null service provided for getConfigService");
            id = "flipboard";
        }

        ConfigService service = serviceMap.get(id);
        if (service == null) {
            service = new ConfigService();
            service.id = id;
        }

        return service;
    }

    public final List<ConfigService> getLoggedInServices() {
        List<ConfigService> loggedIn = new ArrayList<ConfigService>();
        // Returns an empty list when there is no user yet.
        if (currentUser == null || serviceMap == null) {
            serviceLog.warn("User == null || serviceMap == null while trying to get logged in services");
            return loggedIn;
        }

        for (ConfigService s : serviceMap.values()) {
            if (currentUser.getAccount(s.id) != null) {
                loggedIn.add(s);
            }
        }
        return loggedIn;
    }

    /**
     * Only gets signed in accounts whose service can compose, in reverse order.
     */
    public final List<Account> getComposeAccounts() {
        List<Account> sharingAccounts = new ArrayList<Account>();
        List<ConfigService> configServices = getLoggedInServices();

        for (ConfigService configService : configServices) {
            Account account = currentUser.getAccount(configService.id);
            if (account != null && configService.canCompose) {
                sharingAccounts.add(account);
            }
        }
        // The result is the reverse of the service map's iteration order.
        Collections.reverse(sharingAccounts);
        return sharingAccounts;
    }

    /** Returns the dynamic string for the key, or the key itself while no strings are loaded. */
    public final String getDynamicString(String key) {
        // A null key gives null; before the strings load, the key itself is returned.
        if (key == null) {
            return null;
        }

        FLObject strings = dynamicStrings;
        if (strings != null) {
            return strings.getString(key);
        }

        return key;
    }

    /**
     * Loads the api clients for the installed variant.
     */
    public final void fetchCommentaryApiClients(ResultCallback2<FLObject> callback) {
        // The variant depends on whether a companion app is installed. refreshRequested is set on
        // the watcher after the listener is registered, so an already loaded file may have reached
        // the listener first.
        String variant = FlipboardUtil.isAnyBoxerInstalled() ? "briefing" : "fdl";

        loadFile("apiClients.json", new FlipboardManager$27(this, variant, callback)).refreshRequested = true;
    }

    /**
     * Lazy initialize on first access
     */
    public final FLAudioManager getAudioManager() {
        // Stays null when audio is disabled; otherwise created on first call.
        if (audioEnabled && audioManager == null) {
            audioManager = new FLAudioManager(FlipboardApplication.instance);
        }
        return audioManager;
    }

    public final ConfigFirstLaunch loadFirstLaunchSections() throws IOException {
        try {
            // Tries the file under the asset prefix string resource, then the asset root; an
            // IOException from that second open propagates.
            String filename = appContext.getString(flipboard.app.R.string.asset_prefix) + "firstLaunchSections.json";
            return JsonMapper.fromJson(appContext.getAssets().open(filename), ConfigFirstLaunch.class);
        } catch (IOException e) {
            return JsonMapper.fromJson(appContext.getAssets().open("firstLaunchSections.json"), ConfigFirstLaunch.class);
        }
    }

    public final FirstLaunchTopicInfo loadFirstLaunchTopics() throws IOException {

        String locale = Locale.getDefault().toString();
        String relativePath = "";

        // Under en_GB this opens "en-rGB/first-launch-topic-info.json"; any other locale, or a
        // failed open, uses the root file.
        if (localePathPrefixes.containsKey(locale)) {
            relativePath = localePathPrefixes.get(locale);
        }

        try {
            String filename = relativePath + "first-launch-topic-info.json";
            return JsonMapper.fromJson(appContext.getAssets().open(filename), FirstLaunchTopicInfo.class);
        } catch (IOException e) {
            return JsonMapper.fromJson(appContext.getAssets().open("first-launch-topic-info.json"), FirstLaunchTopicInfo.class);
        }
    }

    /**
     * Is the device currently in a locale, language and country that has topics
     */
    public final boolean isInTopicLocale() {
        // Each list that is null skips its check, and later checks run only while the result is
        // still true. For example, TopicLocales holding only en_US rejects a device in en_GB;
        // China releases always get false.
        if (!isChinaRelease) {
            List<String> locales = getConfigSetting().TopicLocales;
            List<String> languages = getConfigSetting().TopicLanguageCodes;
            List<String> regions = getConfigSetting().TopicCountryCodes;

            boolean tabHasTopics = true;

            String curLocale = Locale.getDefault().toString();
            if (locales != null && curLocale != null) {
                tabHasTopics = locales.contains(curLocale);
            }

            String curLanguage = Locale.getDefault().getLanguage();
            if (tabHasTopics && languages != null && curLanguage != null) {
                tabHasTopics = languages.contains(curLanguage);
            }

            String curRegion = Locale.getDefault().getCountry();
            if (tabHasTopics && regions != null && curRegion != null) {
                tabHasTopics = regions.contains(curRegion);
            }

            return tabHasTopics;
        }
        return false;
    }

    public final ContentDrawerHandler getContentDrawerHandler() {
        if (contentDrawer == null) {
            contentDrawer = new ContentDrawerHandler(appContext);
        }
        return contentDrawer;
    }

    /**
     * Run a DatabaseHandler task inside a transaction
     * with the proper database objects available.
     */
    public final void runDatabaseTask(String tableName, DatabaseHandler task) {
        runDatabaseTask(tableName, false, task);
    }

    public final void runDatabaseTask(String tableName, boolean executeOnMainThread, DatabaseHandler task) {
        // Main-thread use without the flag is logged, not stopped.
        if (!executeOnMainThread && sharedInstance.isOnMainThread()) {
            String errorMessage = "Database table " + tableName + " is being accessed on the main thread when it shouldn't be";
            serviceLog.error(errorMessage);
        }

        SQLiteDatabase database = getDatabase();
        task.db = database;
        task.table = tableName;
        // The task's writes either all commit or all roll back; the cursor is closed in both
        // cases.
        database.beginTransaction();
        try {
            task.execute();
            // The transaction commits only if execute returns normally. The cursor is closed even when
            // it fails.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            task.closeCursor();
        }
    }

    private synchronized SQLiteDatabase getDatabase() {
        // Opened once under the lock and reused by every database task.
        if (userDatabase == null) {
            this.userDatabase = new FlipboardManager$28(this, appContext, "users-v6.db").getWritableDatabase();
        }
        return userDatabase;
    }

    public final synchronized void onActivityStarted(FlipboardActivity foregroundActivity) {
        this.foregroundActivity = foregroundActivity;
        // A starting activity cancels any idle timer set by enterBackground, so the network is not
        // paused.
        cancelIdleTimer();

        AppStateHelper helper = AppStateHelper.getInstance();
        // the first started activity brings the app to the foreground
        if (helper.startedActivityCount == 0) {
            helper.notifyObservers(AppStateHelper$Message.FOREGROUNDED, foregroundActivity);
        }
        helper.startedActivityCount++;
    }

    private void cancelIdleTimer() {
        if (idleTimerTask != null) {
            idleTimerTask.cancel();
            idleTimerTask = null;
        }
    }

    public final void refreshLastUseTime() {
        lastUseTime = System.currentTimeMillis();
    }

    public final synchronized void onActivityStopped(FlipboardActivity a) {
        if (a == foregroundActivity) {
            foregroundActivity = null;
        }

        cancelIdleTimer();
        AppStateHelper.getInstance().onActivityStopped(a);
    }

    /**
     * Pauses the network and audio once the idle timer fired in the background.
     */
    final synchronized void onAppBackgrounded() {
        // Acts only while the app is still in the background and the timer was not cancelled;
        // clearing idleTimerTask makes it act once per background period.
        if (!AppStateHelper.getInstance().isForeground() && idleTimerTask != null) {
            Log log = FlipboardActivity.activitiesLog;
            idleTimerTask = null;
            NetworkManager.instance.pause();
            if (audioManager != null) {
                audioManager.onBackgrounded();
            }
        }
    }

    public final Section getCurrentSection() {
        FlipboardActivity activity = foregroundActivity;
        if (activity != null) {
            return activity.getSection();
        }
        return null;
    }

    /**
     * Adds query params (udid etc) to the url.
     */
    public final String buildUrl(String url) {
        // A null url gives null. Otherwise
        // "?udid=U&tuuid=T&ver=V&device=D&lang=L&locale=en_US&screensize=5.0" is appended, with
        // the device info url-encoded and the diagonal rounded to one decimal.
        if (url == null) {
            return null;
        }

        User user = currentUser;
        StringBuilder sb = new StringBuilder(128);
        sb.append(url);

        Locale defaultLocale = Locale.getDefault();
        String lang = defaultLocale.getLanguage();
        String locale = defaultLocale.toString();
        String langPath = Flap.toContentLocale(lang, locale);
        sb.append(Format.format("?udid=%s&tuuid=%s&ver=%s&device=%s&lang=%s&locale=%s&screensize=%.1f",
                udid, tuuid, getAppVersion(), UrlUtil.encode(getDeviceInfo()), langPath, locale,
                Float.valueOf(FlipboardApplication.instance.getScreenDiagonal())));

        // "&userid=" is added only for a user with a server uid, and "&variant=china" only in
        // China releases.
        if (user.hasUid()) {
            sb.append("&userid=");
            sb.append(user.uid);
        }

        if (FlipboardManager.isChinaRelease) {
            sb.append("&variant=china");
        }

        return sb.toString();
    }

    final SharedPreferences getUidPrefs() {
        return appContext.getSharedPreferences("uid-prefs", Context.MODE_PRIVATE);
    }

    // Marks all unread items of the list read and then sends the read state
    public static void markItemsRead(Section section, List<FeedItem> list) {
        // if all items already read, don't send another request
        boolean needsSend = false;

        // Each unread item is collected first; the final call with a null item sends the batch,
        // and only when something was collected.
        for (FeedItem f : list) {
            if (!f.isRead) {
                sharedInstance.markItemRead(section, f);
                needsSend = true;
            }
        }
        if (needsSend) {
            sharedInstance.markItemRead(section, null);
        }
    }

    public final void markItemRead(Section section, FeedItem item) {
        // passing a null item sends the collected read items
        if (item != null) {
            // Only readable, unread items are collected, and their section is marked updated.
            if (item.canRead && !item.isRead) {
                section.markUpdated(true);
                item.isRead = true;
                unreadItems.put(item.id, item);
            }

            return;
        }

        // The send path needs a section and at least one collected item.
        if (section == null || unreadItems.isEmpty()) {
            return;
        }

        // The batch is sent only when the network is usable and not on demand; otherwise it stays
        // queued.
        if (!NetworkManager.instance.canUseNetwork() || NetworkManager.instance.isOnDemand()) {
            return;
        }

        // prevent duplicate sending
        if (sharingInProgress.compareAndSet(false, true)) {
            Collection<FeedItem> params = new ArrayList<FeedItem>(unreadItems.values());
            Flap flap = getFlap();
            User user = currentUser;
            String partnerId = section.tocSection.remoteid;
            String service = section.tocSection.service;
            FlipboardManager$31 callback = new FlipboardManager$31(this, params, section);

            if (params.size() > 0) {
                new ReadStatusRequest(flap, user).markRead(partnerId, service, params, callback);
            }
        }
    }

    /**
     * Shows the update dialog when due, otherwise decides whether the rate me prompt should be shown.
     */
    public final void checkForUpdates(Activity activity) {
        // rate_time is shared by the update prompt and the rate prompt, so showing one delays the
        // other.
        int totalUses = FlipboardApplication.getLaunchCount();
        ConfigSetting config = getConfigSetting();
        long now = System.currentTimeMillis();
        long lastUpdateTime = prefs.getLong("rate_time", 0);
        int updateAlertCount = prefs.getInt("update_alert_count", 0);
        // A MaxUpdateAlerts of 0 or less means there is no limit on update alerts.
        boolean disable = config.MaxUpdateAlerts > 0 && updateAlertCount >= config.MaxUpdateAlerts;
        long current = parseVersion(FlipboardApplication.getVersionName());

        // handles upgrade
        if (!disable && lastUpdateTime < now - 24 * 60 * 60 * 1000 && totalUses > config.MinLaunchesToDisplayUpdate) {
            String next = getConfigSetting().AppLatestVersion;
            if ((next != null && parseVersion(next) > current) || isUpdateRequired(current)) {
                SharedPreferences.Editor editor = prefs.edit().putLong("rate_time", now);
                updateAlertCount++;
                editor.putInt("update_alert_count", updateAlertCount).apply();
                showUpdateDialog(activity);
                return;
            }
        }

        // handles happy user rating
        boolean setting = HappyUserStats.isHappyUser();
        // Rating is considered only when config has a download url, the user has not answered yes
        // or no, and the prompt has not hit its maximum count.
        boolean happy = config != null && config.AppDownloadURL != null;
        if (happy) {
            String rateState = prefs.getString("rate_state", null);
            int rateLaunches = prefs.getInt("rate_launch", 0);
            boolean hasRated = rateState != null && (rateState.equals("no") || rateState.equals("yes"));
            boolean hitMax = sharedInstance.prefs.getInt("rate_me_shown_count", 0) >= getConfigSetting().MaxTimesToDisplayRateMe;
            if (!hasRated && !hitMax) {
                // No record of a previous check: remember this launch and time
                if (lastUpdateTime == 0) {
                    happy = false;
                    prefs.edit().putInt("rate_launch", FlipboardApplication.getLaunchCount()).putLong("rate_time", now).apply();
                }

                // Too soon after the user chose "later"
                else if (rateState != null && rateState.equals("later") &&
                        now < lastUpdateTime + config.MinTimeToDisplayRateMeAfterRateLater * 1000f) {
                    happy = false;
                }

                // Too soon after the last check
                else if (now < lastUpdateTime + config.MinTimeToDisplayRateMe * 1000f) {
                    happy = false;
                }

                // Not enough launches since the last check
                else if (totalUses < config.MinLaunchesToDisplayRateMe + rateLaunches) {
                    happy = false;
                }

                else if (config.DisplayRateMeOnlyIfHappyUser && !setting) {
                    happy = false;
                }
            } else {
                // User has already rated or hit max
                happy = false;
            }
        }

        if (happy) {
            // Only the shared flag is set; nothing is shown here.
            SectionFragment.instanceFlag.set(true);
        }
    }

    /** The rate prompt was answered: a prompt still queued for the section view is dropped. */
    public final void migrateRateMeSectionViewState(boolean answered) {
        if (answered) {
            SectionFragment.instanceFlag.set(false);
        }
    }

    /**
     * Shows the optional or, below the minimum version, the forced update dialog.
     */
    public final void showUpdateDialog(Activity activity) {
        BaseDialogFragment dialog = new BaseDialogFragment();

        long current = parseVersion(FlipboardApplication.getVersionName());
        // The usage event starts with success 0 and goes to the dialog callback together with the
        // activity.
        UsageEvent usageEvent = UsageEvent.create(UsageEvent$EventAction.exit, UsageEvent$EventCategory.alert);
        usageEvent.set(UsageEvent$CommonEventData.type, "update_app");
        usageEvent.set(UsageEvent$CommonEventData.success, Integer.valueOf(0));

        dialog.callback = new FlipboardManager$32(this, activity, usageEvent);
        dialog.setPositiveTextRes(flipboard.app.R.string.update_button);

        String title;
        String body;
        // The required variant has no cancel button and is logged as "forced".
        if (isUpdateRequired(current)) {
            title = getDynamicString(appUpdateRequiredAlertTitleKey);
            body = getDynamicString(appUpdateRequiredAlertMessageKey);
            usageEvent.set(UsageEvent$CommonEventData.display_style, "forced");
        } else {
            title = getDynamicString(appUpdateAlertTitleKey);
            body = getDynamicString(appUpdateAlertMessageKey);
            dialog.setNegativeTextRes(flipboard.app.R.string.cancel_button);
        }

        // Without both strings no dialog is shown.
        if (title == null || body == null) {
            return;
        }

        dialog.title = title;
        dialog.message = body;
        // The activity must be a FlipboardActivity, or the cast throws ClassCastException.
        dialog.show(((FlipboardActivity) activity).getSupportFragmentManager(), "upgrade");
    }

    final boolean isUpdateRequired(long current) {
        String minimumVersion = getConfigSetting().AppMinimumVersion;
        // A minimum of "4.2" gives 4002000000, above a current "4.1.2" at 4001002000, so an update
        // is required.
        return minimumVersion != null && parseVersion(minimumVersion) > current;
    }

    /**
     * Convert version string to long for comparison, three digits per part. a.b.c.d
     */
    public static long parseVersion(String version) {
        // Everything from the first character that is neither a digit nor a dot is cut:
        // "4.1.2-beta" becomes "4.1.2", which gives 4*1000^3 + 1*1000^2 + 2*1000 = 4001002000.
        // Only the first four parts count.
        version = version.replaceFirst("[^0-9.].*$", "");
        StringTokenizer st = new StringTokenizer(version, ".");
        long code = 0;
        int level = 3;
        while (st.hasMoreTokens() && level >= 0) {
            code += (long) Integer.parseInt(st.nextToken()) * (long) Math.pow(1000, level);
            level--;
        }
        return code;
    }

    public final void setCurrentEdition(List<ConfigEdition> editions) {
        // If several editions are marked current, the last one wins; if none is, currentEdition
        // keeps its value.
        for (ConfigEdition edition : editions) {
            if (edition.currentEdition) {
                currentEdition = edition;
            }
        }
    }

    public static void logState() {
        Log log = Log.mainLog;
    }

    /**
     * Shows the limited access alert when the subscription service is not (or no longer) subscribed.
     */
    public final boolean tryShowLimitedAccessAlert(FlipboardActivity activity, String service, boolean force, DialogCallbacks callbacks) {
        boolean shown = false;
        checkUiThread("FlipboardManager:tryShowLimitedAccessAlertForService");
        ConfigService configService = sharedInstance.getConfigService(service);
        int titleId;
        int messageId;
        // Only subscription services from the server can alert. With no account or no subscription
        // the limited access texts are used; a subscriber who is not entitled, or a forced call,
        // gets the renew texts; otherwise no ids are chosen.
        if (configService.fromServer && configService.isSubscriptionService) {
            Account account = currentUser.getAccount(service);
            if (account == null || !account.isSubscriber()) {
                titleId = Account.getLimitedAccessTitle(service);
                messageId = Account.getLimitedAccessMessage(service);
            } else if (!account.isEntitled() || force) {
                titleId = Account.getRenewTitle(service, force);
                messageId = Account.getRenewMessage(service);
            } else {
                messageId = 0;
                titleId = 0;
            }
        } else {
            messageId = 0;
            titleId = 0;
        }
        // An id of 0 means no alert, and nothing is shown over an activity that is not running.
        if (titleId > 0 && messageId > 0 && activity.isRunning) {
            BaseDialogFragment dialog = FlipboardActivity.createAlertDialog(titleId, messageId);
            dialog.callback = callbacks;
            dialog.show(activity.getSupportFragmentManager(), "limited_access");
            shown = true;
        }
        return shown;
    }

    /** Reports callers that are not on the UI thread. */
    public static void checkUiThread(String name) {
        // Off the UI thread this logs and warns but does not throw.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            UsageLogger.log(UsageEvent$EventAction.unwanted, "checkUIThread_" + name.replace(":", "_"));
            Log.mainLog.warn("Only the UI thread is allowed to do that: %s", name);
        }
    }

    public final String getInstalledVersion() {
        // Cached once found; debuggable builds without a saved version get "unknownBundle".
        if (installedVersion == null) {
            installedVersion = prefs.getString("installed_version", null);
        }
        if (installedVersion == null && ViewUtil.isDebuggable(context)) {
            installedVersion = "unknownBundle";
        }
        return installedVersion;
    }

    public static void cleanup() {
    }

    public FlipboardManager(Context appContext) {
        super(appContext.getApplicationContext());

        // A second construction throws, so sharedInstance keeps the first manager.
        if (sharedInstance != null) {
            throw new IllegalStateException("More than one MainApp instance!");
        }
        sharedInstance = this;

        // shared prefs
        prefs = appContext.getSharedPreferences("flipboard_settings", 0);
        AbTestManager.loadServerExperiments(prefs);

        // The saved pref overrides the value computed from the release flags.
        shouldShowDataUseDialog = prefs.getBoolean("should_show_data_use_dialog", shouldShowDataUseDialog);
        sectionsAndAccountListeners = new DefaultDispatcher<>(this);
        // isInternalBuild reads sharedInstance, which is why it was assigned above;
        // useBackgroundExecutor is still false here, so the launcher scan decides.
        internalBuildFlag = isInternalBuild();

        sharedTimer = new FlipboardManager$1(this, "shared-timer");

        String code = prefs.getString("country_code", null);
        if (code != null) {
            countryCode = code.toLowerCase();
        }

        new FlipboardManager$12(this, "background-tasks").start();

        this.appContext = appContext;
        this.filesDir = appContext.getApplicationContext().getFilesDir();
        // Set when the app was installed as a system app.
        isBundled = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;

        isOffline = !ViewUtil.isNetworkAvailable(appContext);
        new NetworkManager(appContext, new CookieManager(new PersistentCookieStore(appContext.getApplicationContext().getFilesDir()),
                CookiePolicy.ACCEPT_ALL)).addListener(new FlipboardManager$23(this));

        flipboardCache = new DownloadCache(appContext);
        flipboardCache.startWorkers();
        new BitmapCache(appContext).startWorkerThread();

        pushRegistrar = new GcmPushServiceManager(appContext);

        // uiThread and the Handler both bind to the thread running the constructor.
        uiThread = Thread.currentThread();
        mainLooperHandler = new Handler();

        SharedPreferences idPrefs = getUidPrefs();
        String uid = idPrefs.getString("uid", null);
        udid = idPrefs.getString("udid", null);
        tuuid = idPrefs.getString("tuuid", null);
        // A udid equal to one fixed value is replaced by a hash of the device id and saved.
        if (udid != null && udid.equals("41e29575c7361b2924f701502ca6d932b45b9e51")) {
            udid = StringUtil.hash(ViewUtil.getDeviceId(appContext.getApplicationContext()));
            idPrefs.edit().putString("udid", udid).apply();
            Log.mainLog.info("invalid udid detected, resetting to %s", udid);
        }

        if (uid != null && !prefs.contains("do_first_launch")) {
            Log log = Log.mainLog;
        }
        // A missing udid is derived from the device id here; setUser saves it because it differs
        // from the saved value.
        if (udid == null) {
            udid = StringUtil.hash(ViewUtil.getDeviceId(appContext.getApplicationContext()));
        }
        // A udid starting "a3f" gives 0xa3f = 2623; a shorter udid uses all of its characters.
        int udidLength = Math.min(udid.length(), 3);
        udidShard = Integer.parseInt(udid.substring(0, udidLength), 16);
        if (uid == null) {
            uid = "0";
        }

        // A signed-in user is broadcast once, the first time the flag is missing.
        if (!prefs.getBoolean("sync_sstream_account", false) && !uid.equals("0")) {
            prefs.edit().putBoolean("sync_sstream_account", true).apply();
            FlipboardUtil.broadcastUserSync(uid, tuuid, "flipboard", false);
        }

        loadFile("config.json", new FlipboardManager$21(this));
        UsageEvent.sharedUsageManager = UsageLogger.getInstance();

        // setUser needs the push registrar, appContext, udid and tuuid set above, and it writes
        // the ids back to the uid prefs.
        setUser(new User(uid));

        // system fonts are used without config or for the configured system font languages
        String language = Locale.getDefault().getLanguage();
        // System fonts are used when no config exists yet or its language list includes the device
        // language; otherwise the bundled fonts come from assets. The remaining faces load on the
        // thread pool in both cases.
        boolean useSystemFont = configSetting == null
                || (configSetting.SystemFontLanguages != null
                    && configSetting.SystemFontLanguages.contains(language));
        if (useSystemFont) {
            normalTypeface = Typeface.DEFAULT;
            boldTypeface = Typeface.DEFAULT_BOLD;
            normalSerifTypeface = Typeface.SERIF;
            if (Build.VERSION.SDK_INT >= 21) {
                mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            } else {
                mediumTypeface = normalTypeface;
            }
            if (Build.VERSION.SDK_INT >= 16) {
                mediumCondensedTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            } else {
                mediumCondensedTypeface = normalTypeface;
            }
            FlipboardUtil.executeOnThreadPool(new FlipboardManager$34(this));
        } else {
            AssetManager assets = appContext.getApplicationContext().getAssets();
            normalTypeface = Typeface.createFromAsset(assets, "fonts/FaktFlipboard-Normal.otf");
            mediumTypeface = Typeface.createFromAsset(assets, "fonts/FaktFlipboard-Medium.otf");
            mediumCondensedTypeface = Typeface.createFromAsset(assets, "fonts/FaktFlipboard-SemiCondensed-Medium.otf");
            FlipboardUtil.executeOnThreadPool(new FlipboardManager$37(this, assets));
        }

        ViewUtil.displayMetrics = appContext.getResources().getDisplayMetrics();

        pendingCache = new HintManager();
        loadFile("services.json", new FlipboardManager$22(this));
        loadFile("dynamicStrings.json", new FlipboardManager$24(this));
        loadFile("popularSearches.json", new FlipboardManager$25(this));
        loadFile("hints.json", new FlipboardManager$26(this));

        // First runs after 60000 ms, then every 300000 ms.
        sharedTimer.schedule(new FlipboardManager$38(this), 60000L, 300000L);

        // Only with the pref set: the same listener gets network and GPS updates with no minimum
        // time or distance, and the starting location is the better of the two last known ones.
        if (prefs.getBoolean("track_location", false)) {
            LocationManager lm = (LocationManager) this.appContext.getSystemService(Context.LOCATION_SERVICE);
            FlipboardManager$35 updated = new FlipboardManager$35(this, lm);
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, updated);
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, updated);
            lastLocation = ViewUtil.pickBetterLocation(lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER), lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }

        mainHandler.post(new FlipboardManager$39(this));

        commentaryCache = new ActivityCache(appContext);

        FlipboardManager$40 localeChanged = new FlipboardManager$40(this);
        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        this.appContext.registerReceiver(localeChanged, localeFilter);

        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_SCREEN_OFF);
        screen.addAction(Intent.ACTION_USER_PRESENT);
        appContext.registerReceiver(new FlipboardManager$41(this), screen);

        AppStateHelper.getInstance().addObserver(new FlipboardManager$2(this));

        // Always 0 during construction, so it takes the table length here.
        if (sectionKindCount == 0) {
            sectionKindCount = DrawableIds.drawableIds.length;
        }
    }

    /** Remembers the content size per orientation and its margins to the screen size. */
    public final void updateLayoutSize(int width, int height, Context context) {
        // Zero or negative sizes are ignored, and a stored pair is replaced only when width and
        // height both differ from it.
        if (width > 0 && height > 0) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (landscapeWidth != width && landscapeHeight != height) {
                    landscapeWidth = width;
                    landscapeHeight = height;
                    landscapeMarginX = ViewUtil.getScreenWidth() - landscapeWidth;
                    landscapeMarginY = ViewUtil.getScreenHeight() - landscapeHeight;
                }
            } else if (portraitWidth != width && portraitHeight != height) {
                portraitWidth = width;
                portraitHeight = height;
                landscapeMarginX = ViewUtil.getScreenWidth() - portraitWidth;
                landscapeMarginY = ViewUtil.getScreenHeight() - portraitHeight;
            }
        }
    }

    public final void hideWidgetLogoHint() {
        prefs.edit().putBoolean("show_widget_logo_hint", false).apply();
    }

    /** True when watching background tasks or when an internal build is installed. */
    private static boolean isInternalBuild() {
        // Returns true right away while background tasks are watched; otherwise true only if a
        // launcher activity's package name contains "flipboard.internal".
        if (!sharedInstance.useBackgroundExecutor) {
            PackageManager packageManager = FlipboardApplication.instance.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            for (ResolveInfo info : packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA)) {
                if (info.activityInfo.applicationInfo.packageName.contains("flipboard.internal")) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
