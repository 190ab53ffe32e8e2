/*
 * Assigns users to experiment 102 and caches the group for the process. Only users that
 * BundledHomeFeedOnboarding takes into the home feed are bucketed, using the device udid over 100
 * buckets. The matched group is recorded as a client experiment. A user who matches no group falls
 * back to CONTROL, which is not recorded. The topic picker state is a plain boolean preference.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.AbTestManager;
import flipboard.abtest.Bucketer;
import flipboard.service.FlipboardManager;

/**
 * Assigns the bundled home feed dialog test group. Only users taken into the home feed are bucketed.
 */
public final class BundledHomeFeedDialogExperiment {
    /**
     * Stays null for users who are not taken into the home feed, so for them getTestGroup returns
     * null and repeats the check on every call.
     */
    private static BundledHomeFeedDialogExperiment$TestGroup currentGroup = null;

    public static BundledHomeFeedDialogExperiment$TestGroup getTestGroup() {
        if (currentGroup == null) {
            FlipboardManager manager = FlipboardManager.sharedInstance;
            if (BundledHomeFeedOnboarding.takesNewUsersIntoHomeFeed()) {
                String appUserID = manager.udid;
                BundledHomeFeedDialogExperiment$TestGroup[] values = BundledHomeFeedDialogExperiment$TestGroup.values();
                int length = values.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    BundledHomeFeedDialogExperiment$TestGroup testGroup = values[i];
                    // The first group whose bounds contain the user's bucket wins.
                    if (Bucketer.isInBucket(Integer.valueOf(102), appUserID, 100, testGroup.lowerBound, testGroup.upperBound)) {
                        currentGroup = testGroup;
                        AbTestManager.addClientExperiment(Integer.valueOf(102), Integer.valueOf(testGroup.groupId));
                        break;
                    }
                    i++;
                }
                if (currentGroup == null) {
                    currentGroup = BundledHomeFeedDialogExperiment$TestGroup.CONTROL;
                }
            }
        }
        return currentGroup;
    }

    public static boolean isEnabled() {
        return BundledHomeFeedOnboarding.isFirstLaunchInHomeFeed();
    }

    public static boolean isInTopicPickerFlow() {
        return FlipboardManager.sharedInstance.prefs.getBoolean("PREF_KEY_IS_IN_TOPIC_PICKER_FLOW", false);
    }

    /**
     * The argument must not be null, because it is unboxed for putBoolean.
     */
    public static void setInTopicPickerFlow(Boolean inFlow) {
        FlipboardManager.sharedInstance.prefs.edit().putBoolean("PREF_KEY_IS_IN_TOPIC_PICKER_FLOW", inFlow).apply();
    }
}
