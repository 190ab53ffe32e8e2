package flipboard.gui.actionbar;

/**
 * Represents an action to perform to a {@link FLToolbar}.
 */
public interface ToolbarAction {
    /**
     * Runs against the toolbar that is passed in.
     */
    void apply(FLToolbar mFLToolbar);
}
