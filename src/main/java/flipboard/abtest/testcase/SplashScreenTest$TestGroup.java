/*
 * Each group carries its bucket bounds, a groupId and the topic-picker flag. CONTROL keeps the
 * picker over buckets 1 to 10, while NO_TOPIC_PICKER drops it over buckets 11 to 20.
 */
package flipboard.abtest.testcase;

/**
 * Groups of experiment 67 for logged-in users, as bucket ranges in a partition of 100. A user in
 * a group without the topic picker gets the cover screen; users in no range are not tested.
 */
public enum SplashScreenTest$TestGroup {
    CONTROL(1, 10, 1, true),
    NO_TOPIC_PICKER(11, 20, 2, false);

    public final int lowerBound;
    public final int upperBound;
    public final int groupId;
    public final boolean showTopicPicker;

    SplashScreenTest$TestGroup(int lowerBound, int upperBound, int groupId, boolean showTopicPicker) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.groupId = groupId;
        this.showTopicPicker = showTopicPicker;
    }
}
