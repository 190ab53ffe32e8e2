/*
 * Uses experiment 160, bucketed by the logged-in user's uid, to decide whether to show the
 * swipe-up hint. Only devices set to English with a logged-in user are bucketed. Any other user,
 * and any user whose bucket falls outside 1 to 30, gets no hint and no recorded experiment.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.AbTestManager;
import flipboard.abtest.Bucketer;
import flipboard.service.FlipboardManager;

import java.util.Locale;

/**
 * Determines whether the swipe up hint is shown to English-speaking users.
 */
public final class SwipeUpHintTest {
    /**
     * The ranges cover buckets 1 to 30 of 100 without overlapping. The constructor takes the
     * bounds first and then the group id that is reported.
     */
    public enum TestGroup {
        NO_SWIPE_1(1, 10, 1, false),
        NO_SWIPE_2(11, 20, 2, false),
        SHOW_SWIPE_1(21, 30, 3, true);

        public int groupId;
        public int lowerBound;
        public boolean showSwipeUpHint;
        public int upperBound;

        TestGroup(int lowerBound, int upperBound, int groupId, boolean showSwipeUpHint) {
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.groupId = groupId;
            this.showSwipeUpHint = showSwipeUpHint;
        }
    }

    public static boolean shouldShowSwipeUpHint() {
        TestGroup currentGroup = null;
        FlipboardManager manager = FlipboardManager.sharedInstance;
        // Compares only the language codes, so en_US and en_GB both qualify.
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) && manager.currentUser.isLoggedIn()) {
            String appUserID = manager.currentUser.uid;
            for (TestGroup testGroup : TestGroup.values()) {
                if (Bucketer.isInBucket(Integer.valueOf(160), appUserID, 100, testGroup.lowerBound, testGroup.upperBound)) {
                    currentGroup = testGroup;
                    // Runs on every matching call, but addClientExperiment does not add a pair
                    // that is already stored.
                    AbTestManager.addClientExperiment(Integer.valueOf(160), Integer.valueOf(testGroup.groupId));
                    break;
                }
            }
        }
        if (currentGroup != null) {
            return currentGroup.showSwipeUpHint;
        }
        return false;
    }
}
