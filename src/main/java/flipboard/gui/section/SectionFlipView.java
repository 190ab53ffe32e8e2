/*
 * A flip container for a section's pages that turns off flipping, refreshes the section when the
 * first page is reached, and reports its size to the manager after each layout.
 */
package flipboard.gui.section;

import android.content.Context;

import flipboard.activities.SectionActivity;
import flipboard.gui.flipping.FlipContainer;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;

/**
 * Flip container in which the pages of a section are laid out.
 */
public final class SectionFlipView extends FlipContainer {

    SectionFragment fragment;

    public SectionFlipView(Context context, SectionFragment aFragment) {
        super(context);
        fragment = aFragment;
    }

    @Override
    public boolean isFlipAllowed() {
        return false;
    }

    @Override
    public void onReachedFirstPage() {
        super.onReachedFirstPage();
        // In the tab root style the owning fragment refreshes. Otherwise the context must be a
        // SectionActivity, and that activity's section fragment refreshes.
        if (FlipboardManager.sharedInstance.getRootScreenStyle() == FlipboardManager$RootScreenStyle.TAB) {
            fragment.refreshSection();
        } else {
            ((SectionActivity) getContext()).sectionFragment.refreshSection();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width and height come from the layout bounds; for example, left 0 and right 1080 give a
        // width of 1080.
        FlipboardManager.sharedInstance.updateLayoutSize(right - left, bottom - top, getContext());
    }
}
