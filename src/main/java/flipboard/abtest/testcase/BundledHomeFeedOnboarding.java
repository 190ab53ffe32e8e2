/*
 * Uses experiment 76 to decide whether new users start in the home feed, and supplies default
 * sections for new users. takesNewUsersIntoHomeFeed recomputes the bucket on every call and checks
 * only on supported phone screens. isFirstLaunchInHomeFeed combines that result with a stored
 * first-launch flag, and BundledHomeFeedDialogExperiment.isEnabled returns it unchanged.
 * addDefaultSections fetches a locale-keyed map of section lists and adds the best-matching list
 * to the current user.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.Bucketer;
import flipboard.app.FlipboardApplication;
import flipboard.usage.UsageLogger;
import flipboard.model.DefaultSectionInfo;
import flipboard.service.FirstLaunchFeedRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback2;
import flipboard.service.Section;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$EventAction;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Home feed-related functionality that is bundled with onboarding.
 * Also adds the default sections for new users.
 */
public final class BundledHomeFeedOnboarding {

    public static boolean takesNewUsersIntoHomeFeed() {
        BundledHomeFeedOnboarding$TestGroup currentGroup;
        FlipboardManager manager = FlipboardManager.sharedInstance;
        // both checks are always evaluated
        boolean canUseOnboarding = ViewUtil.isSupportedScreen(manager.appContext) & FlipboardApplication.instance.isPhone();
        if (canUseOnboarding) {
            String appUserID = manager.udid;
            BundledHomeFeedOnboarding$TestGroup[] values = BundledHomeFeedOnboarding$TestGroup.values();
            int length = values.length;
            int i = 0;
            currentGroup = null;
            while (true) {
                if (i >= length) {
                    break;
                }
                BundledHomeFeedOnboarding$TestGroup testGroup = values[i];
                // Buckets by device udid over 100 partitions. Unlike test 102, the group is not
                // recorded, and a user outside every range counts as not taken into the home feed.
                if (Bucketer.isInBucket(Integer.valueOf(76), appUserID, 100, testGroup.lowerBound, testGroup.upperBound)) {
                    currentGroup = testGroup;
                    break;
                }
                i++;
            }
        } else {
            currentGroup = null;
        }
        return currentGroup != null && currentGroup.takeNewUserIntoHomeFeed;
    }

    public static boolean isFirstLaunchInHomeFeed() {
        // The flag defaults to false, so this is true only after in_home_feed_first_launch has
        // been stored as true.
        return takesNewUsersIntoHomeFeed() && FlipboardManager.sharedInstance.prefs.getBoolean("in_home_feed_first_launch", false);
    }

    public static void addDefaultSections() {
        new FirstLaunchFeedRequest(FlipboardManager.sharedInstance).fetch(new ResultCallback2() {
            @Override
            public final void notifySuccess(Object response) {
                Map<String, ArrayList<DefaultSectionInfo>> map = (Map<String, ArrayList<DefaultSectionInfo>>) response;
                // Tries the full locale, then the language, then "en". For example, a device set
                // to fr_CA looks up "fr_CA", then "fr", then "en".
                String preferredLocale = Locale.getDefault().toString();
                String backupLocale = Locale.getDefault().getLanguage();
                if (!map.containsKey(preferredLocale)) {
                    if (map.containsKey(backupLocale)) {
                        preferredLocale = backupLocale;
                    } else {
                        preferredLocale = "en";
                    }
                }
                ArrayList<DefaultSectionInfo> defaultSections = map.get(preferredLocale);
                for (int i = 0; i < defaultSections.size(); i++) {
                    DefaultSectionInfo sectionInfo = defaultSections.get(i);
                    Section section = new Section(sectionInfo.remoteid, sectionInfo.title, "flipboard", sectionInfo.imageURL, false);
                    // Only the last section is added with sorting to the home feed. With three
                    // defaults, only the third one is sorted there.
                    boolean shouldSortToHomeFeed = i == defaultSections.size() - 1;
                    FlipboardManager.sharedInstance.currentUser.addSectionAndNotify(section, true, shouldSortToHomeFeed, "default_toc");
                }
            }

            @Override
            public final void notifyFailure(String message) {
                // On failure it only logs a usage event; no sections are added and there is no
                // retry.
                UsageLogger.log(UsageEvent$EventAction.unwanted, "bundled_homefeed_onboarding_default_sections_not_added");
            }
        });
    }
}
