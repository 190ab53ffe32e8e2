/*
 * Toolbar action that makes the toolbar it is applied to inflate its debug menu.
 */
package flipboard.gui.actionbar;

public final class CompositeFLToolbar$6 implements ToolbarAction {
    final CompositeFLToolbar owner;

    public CompositeFLToolbar$6(CompositeFLToolbar ownerIn) {
        owner = ownerIn;
    }

    @Override
    public final void apply(FLToolbar toolbar) {
        toolbar.inflateDebugMenu();
    }
}
