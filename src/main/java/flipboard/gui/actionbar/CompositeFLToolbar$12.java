/*
 * Toolbar action that updates a toolbar's follow button, always passing true as the first argument
 * together with the visibility flag given at construction.
 */
package flipboard.gui.actionbar;

public final class CompositeFLToolbar$12 implements ToolbarAction {
    final boolean showFollow;
    final boolean visible;
    final CompositeFLToolbar owner;

    public CompositeFLToolbar$12(CompositeFLToolbar ownerIn, boolean visible) {
        owner = ownerIn;

        this.showFollow = true;
        this.visible = visible;
    }

    @Override
    public final void apply(FLToolbar toolbar) {
        toolbar.updateFollowButton(showFollow, visible);
    }
}
