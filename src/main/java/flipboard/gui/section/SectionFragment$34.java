/*
 * Hint listener that shows the swipe-up hint for this section's remote id when the home tab hint
 * appears on page 0 and showSwipeUpHint is false.
 */
package flipboard.gui.section;

import flipboard.service.HintListener;
import flipboard.service.HintManager;

final class SectionFragment$34 implements HintListener {
    final SectionFragment fragment;

    SectionFragment$34(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void onHintShown(String hintId) {
        if (this.fragment.currentPageIndex == 0 && "homeTabHint".equals(hintId) && !this.fragment.showSwipeUpHint) {
            HintManager.instance.showSwipeUpHint(this.fragment.getActivity(), this.fragment.section.tocSection.remoteid);
        }
    }
}
