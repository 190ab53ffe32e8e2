/*
 * Refreshes the pages after new sidebar data arrives. It rebinds each page's title arrow, then
 * clears sidebarGroups and refills it through SectionFragment$2$1 from the section's sidebar
 * observable. Nothing happens without a flip view.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipContainer;
import flipboard.gui.flipping.FlippingContainer;

final class SectionFragment$2 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$2(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        FlipContainer flipView = this.fragment.getFlipView();
        if (flipView != null) {
            for (FlippingContainer flippingContainer : flipView.getFlippableViews()) {
                SectionPage sectionPage = (SectionPage) flippingContainer.getChild();
                if (sectionPage != null) {
                    sectionPage.bindTitleArrow();
                }
            }
            // Clearing first means the merge starts from an empty list.
            this.fragment.sidebarGroups.clear();
            // The subscription has no callbacks; its effect is the map step's additions to
            // sidebarGroups.
            this.fragment.section.getSidebarObservable().map(new SectionFragment$2$1(this)).observeOn(rx.schedulers.Schedulers.computation()).subscribe();
        }
    }
}
