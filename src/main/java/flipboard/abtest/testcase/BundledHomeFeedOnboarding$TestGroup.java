/*
 * Each group carries its bucket bounds and the flag for taking a new user into the home feed; only
 * HOME_FEED, over buckets 11 to 20, sets it.
 */
package flipboard.abtest.testcase;

/**
 * Groups of experiment 76, as bucket ranges in a partition of 100. Devices in no range are not
 * taken into the home feed.
 */
public enum BundledHomeFeedOnboarding$TestGroup {
    CONTROL(1, 10, false),
    HOME_FEED(11, 20, true);

    public final int lowerBound;
    public final int upperBound;
    public final boolean takeNewUserIntoHomeFeed;

    BundledHomeFeedOnboarding$TestGroup(int lowerBound, int upperBound, boolean takeNewUserIntoHomeFeed) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.takeNewUserIntoHomeFeed = takeNewUserIntoHomeFeed;
    }
}
