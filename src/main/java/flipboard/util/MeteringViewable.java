package flipboard.util;

/**
 * Implemented by views whose usage is metered.
 */
public interface MeteringViewable {
    /**
     * Records how the user left the metered view.
     */
    public void setExitPath(MeteringHelper.ExitPath exitPath);
    public String getService();
    public MeteringHelper.MeteringViewUsageType getViewType();
}
