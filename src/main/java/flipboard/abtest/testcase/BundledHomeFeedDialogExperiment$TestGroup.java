/*
 * Each group carries its bucket bounds and a groupId. The two ranges, 1 to 10 and 11 to 20, do not
 * overlap, which leaves every bucket above 20 outside both.
 */
package flipboard.abtest.testcase;

/**
 * Groups of experiment 102, as bucket ranges in a partition of 100. CONTROL's welcome dialog only
 * proceeds; PERSONALIZE_DIALOG's also offers the topic picker. Users in no range get CONTROL.
 */
public enum BundledHomeFeedDialogExperiment$TestGroup {
    CONTROL(1, 10, 1),
    PERSONALIZE_DIALOG(11, 20, 2);

    public final int lowerBound;
    public final int upperBound;
    public final int groupId;

    BundledHomeFeedDialogExperiment$TestGroup(int lowerBound, int upperBound, int groupId) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.groupId = groupId;
    }
}
