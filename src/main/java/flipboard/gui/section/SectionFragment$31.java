/*
 * Adds a batch of built pages and their child generators to the fragment. Pages are either
 * appended at the end or inserted in order from the first slot after any cover. Each page is
 * configured and bound, its group is recorded in the fragment's groups, and the page is added to
 * the flip container. Until the user turns a page, it also records a profile view and jumps to the
 * initial page when that index is in range.
 */
package flipboard.gui.section;

import android.util.Pair;

import flipboard.gui.flipping.ChildGenerator;
import flipboard.gui.flipping.FlipContainer;

import java.util.List;

final class SectionFragment$31 implements rx.functions.Action1 {
    final SectionFragment fragment;
    final boolean atIndex;
    /**
     * pageIndex persists across calls, so each batch continues where the last one stopped. It
     * starts at 1 when the section has a cover, which keeps the cover first.
     */
    int pageIndex;

    SectionFragment$31(SectionFragment fragment, boolean z) {
        this.fragment = fragment;
        this.atIndex = z;
        this.pageIndex = fragment.section.hasCover() ? 1 : 0;
    }

    @Override
    public final void call(Object obj) {
        List<Pair<SectionPage, ChildGenerator>> list2 = (List<Pair<SectionPage, ChildGenerator>>) obj;
        this.fragment.hideLoadingPage();
        FlipContainer flipView = this.fragment.getFlipView();
        for (Pair<SectionPage, ChildGenerator> pair : list2) {
            SectionPage sectionPage = pair.first;
            // Without a flip view, a page is neither configured nor recorded, and pageIndex does
            // not advance.
            if (flipView != null) {
                ChildGenerator childGenerator = pair.second;
                sectionPage.setScrubber(this.fragment.scrubber);
                sectionPage.setIsOpenedFromThirdParty(this.fragment.launchedFromThirdParty);
                sectionPage.updateHeader();
                sectionPage.bindItems();
                if (this.atIndex) {
                    this.fragment.addGroupAt(this.pageIndex, sectionPage.group);
                    flipView.addFlippableView(this.pageIndex, sectionPage, childGenerator);
                } else {
                    this.fragment.addGroup(sectionPage.group);
                    flipView.addFlippableView(-1, sectionPage, childGenerator);
                }
                this.pageIndex++;
                // An insert at or before the current page pushes that page back, so
                // currentPageIndex is raised to keep it showing. With a cover and current index 3,
                // an insert at slot 1 raises it to 4; with current index 0, the cover, it stays.
                // Without a cover, every insert raises it.
                if (this.atIndex && (!this.fragment.section.hasCover() || this.pageIndex - 1 <= this.fragment.currentPageIndex)) {
                    this.fragment.currentPageIndex++;
                }
            }
        }
        if (!this.fragment.pageTurned) {
            this.fragment.trackProfileView();
            // initialPageIndex is applied only when it is at least 0 and below groups.size();
            // otherwise the position is left unchanged.
            if (this.fragment.initialPageIndex >= 0 && this.fragment.initialPageIndex < this.fragment.groups.size()) {
                this.fragment.setCurrentPageIndex(this.fragment.initialPageIndex);
                if (flipView != null) {
                    flipView.setCurrentViewIndex(this.fragment.initialPageIndex);
                }
            }
        }
    }
}
