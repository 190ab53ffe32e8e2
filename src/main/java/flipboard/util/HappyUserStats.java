/*
 * Records engagement counters in shared preferences and decides whether the current user meets the
 * configured "happy user" thresholds. recordCrash stamps the crash time and clears the counters.
 * recordDetailView increments the detail-view count directly, while notifyStatsChanged feeds a
 * throttled Rx stream whose batches FlipCountSubscriber adds to the flip count. recordAppResume
 * keeps a rolling set of launch timestamps. isHappyUser reads all of these together with the
 * config, accounts and magazines, and returns false at the first threshold that isn't met.
 */
package flipboard.util;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.rx.EnumFilterSubject;
import flipboard.toolbox.rx.EnumHolder;
import flipboard.toolbox.rx.Throttle;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Helpers for tracking user "happiness" and engagement with the service.
 *
 * Data tracked:
 * - Crashes
 * - Flips since last crash
 * - Detail views since last crash
 */
public final class HappyUserStats {

    /**
     * Subject that each notifyStatsChanged call feeds. The static block subscribes
     * FlipCountSubscriber to its buffered, Throttle-composed stream, so emitted tokens end up in
     * the flip count.
     */
    private static final EnumFilterSubject<EnumHolder<Enum>, Enum> enumCache = new EnumFilterSubject<>();
    /**
     * Single shared token; its value is never read, and only the number of emissions matters.
     */
    private static final EnumHolder<Enum> notifyStatsChanged = new EmptyEnumSupplier();

    static {
        // received events are added to the flip count
        enumCache.subject.onBackpressureBuffer().subscribeOn(rx.schedulers.Schedulers.computation()).compose(new Throttle(TimeUnit.SECONDS)).subscribe(new FlipCountSubscriber());
    }

    public static void recordCrash() {
        SharedPreferences.Editor editor = FlipboardManager.sharedInstance.prefs.edit();
        editor.putLong("happy_user_key_last_crash", System.currentTimeMillis());
        // Removing the counters makes later reads fall back to 0, so counting restarts from this
        // crash.
        editor.remove("happy_user_key_flips_since_last_crash");
        editor.remove("happy_user_key_detail_views_since_last_crash");
        // commit writes synchronously, so the crash time and cleared counters are stored before
        // the method returns, unlike the apply calls elsewhere.
        editor.commit();
    }

    public static void notifyStatsChanged() {
        // One token per call; each batch coming out of the throttled stream is added to the flip
        // count by its size.
        enumCache.onNext(notifyStatsChanged);
    }

    public static void recordDetailView() {
        SharedPreferences.Editor editor = FlipboardManager.sharedInstance.prefs.edit();
        // A missing key reads as 0, so the first detail view after a crash stores 1.
        int detailViews = FlipboardManager.sharedInstance.prefs.getInt("happy_user_key_detail_views_since_last_crash", 0);
        editor.putInt("happy_user_key_detail_views_since_last_crash", detailViews + 1);
        editor.apply();
    }

    public static void recordAppResume() {
        // The empty default covers the first launch. The returned set is only read, and a fresh
        // set is built for writing, as SharedPreferences requires.
        Set<String> launchTimes = FlipboardManager.sharedInstance.prefs.getStringSet("active_user_key_app_launches", new HashSet<>());
        Set<String> updatedLaunchTimes = new HashSet<>();

        ConfigSetting setting = FlipboardManager.sharedInstance.getConfigSetting();
        for (String launchTime : launchTimes) {
            long launchTimeLong = Long.parseLong(launchTime);
            // With a 7-day period, a launch 8 days old fails this test and is dropped, while one 2
            // days old is kept. A non-numeric stored entry makes parseLong above throw.
            if (System.currentTimeMillis() - launchTimeLong < DateUtils.DAY_IN_MILLIS * setting.ActiveUserMinimumAppUsesPeriod) {
                updatedLaunchTimes.add(String.valueOf(launchTimeLong));
            }
        }

        // The current launch is always added, so the stored set has at least one entry after any
        // resume.
        updatedLaunchTimes.add(String.valueOf(System.currentTimeMillis()));

        SharedPreferences.Editor editor = FlipboardManager.sharedInstance.prefs.edit();
        editor.putStringSet("active_user_key_app_launches", updatedLaunchTimes);
        editor.apply();
    }

    public static boolean isHappyUser() {
        SharedPreferences prefs = FlipboardManager.sharedInstance.prefs;
        ConfigSetting setting = FlipboardManager.sharedInstance.getConfigSetting();

        long lastCrash = prefs.getLong("happy_user_key_last_crash", 0);
        // A missing crash time is treated as a crash right now and stored, so a fresh install must
        // wait the full crash-free period before it can qualify.
        if (lastCrash == 0) {
            lastCrash = System.currentTimeMillis();
            SharedPreferences.Editor e = FlipboardManager.sharedInstance.prefs.edit();
            e.putLong("happy_user_key_last_crash", lastCrash);
            e.apply();
        }

        // crashes
        if (System.currentTimeMillis() - lastCrash < DateUtils.DAY_IN_MILLIS * setting.HappyUserMinimumDaysSinceLastCrash) {
            // For example, with HappyUserMinimumDaysSinceLastCrash = 3, a crash 2 days ago ends
            // the check here.
            return false;
        }

        // flips
        int flips = prefs.getInt("happy_user_key_flips_since_last_crash", 0);
        if (flips < setting.HappyUserMinimumFlipsSinceLastCrash) {
            return false;
        }

        // detail views
        int detailViews = prefs.getInt("happy_user_key_detail_views_since_last_crash", 0);
        if (detailViews < setting.HappyUserMinimumDetailViewsSinceLastCrash) {
            return false;
        }

        // has own locale
        if (setting.HappyUserHasOwnLocale && !FlipboardUtil.hasOwnLocale()) {
            return false;
        }

        int loggedInServicesCount = FlipboardManager.sharedInstance.getLoggedInServices().size();
        FlipboardManager.sharedInstance.getConfigService("flipboard");
        // The flipboard account is not counted as a connected service; for example, flipboard plus
        // two other logins gives 2.
        if (FlipboardManager.sharedInstance.currentUser.getAccount("flipboard") != null) {
            loggedInServicesCount--;
        }

        // num connected services
        if (loggedInServicesCount < setting.HappyUserMinimumConnectedServices) {
            return false;
        }

        // app usage
        Set<String> launchTimes = FlipboardManager.sharedInstance.prefs.getStringSet("active_user_key_app_launches", new HashSet<>());
        // Counts only launches kept by recordAppResume, so launches older than the period are
        // excluded.
        if (launchTimes.size() < setting.ActiveUserMinimumAppUsesLastPeriod) {
            // Pruning happens only in recordAppResume, so launches that aged past the period since
            // the last resume still count here.
            return false;
        }

        // magazines
        if (FlipboardManager.sharedInstance.currentUser.getMagazines().size() < setting.ActiveUserMinimumMagazineCount) {
            return false;
        }

        // has account
        if (setting.ActiveUserHasAccount && FlipboardManager.sharedInstance.currentUser.getAccount("flipboard") == null) {
            // When ActiveUserHasAccount is false, a user without a flipboard account still passes.
            return false;
        }

        // Reached only when every configured threshold above is met.
        return true;
    }
}
