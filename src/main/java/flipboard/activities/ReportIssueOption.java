/*
 * Pairs a display label with a value. toString returns the label, so text built from an option
 * shows the label while value is read directly.
 */
package flipboard.activities;

final class ReportIssueOption {
    final ReportIssueActivity activity;
    String value;
    private String label;

    public ReportIssueOption(ReportIssueActivity activity, String label, String value) {
        this.activity = activity;
        this.label = label;
        this.value = value;
    }

    @Override
    public final String toString() {
        return label;
    }
}
