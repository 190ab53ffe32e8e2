/*
 * Runs when a flip settles on a page. It drops old pages, prefetches around the new index, shows
 * tab hints and records a view for the page now shown.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipMessage;
import flipboard.service.HintManager;

final class SectionFragment$21 implements rx.functions.Action1 {
    final SectionFragment fragment;

    SectionFragment$21(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        FlipMessage flipMessage2 = (FlipMessage) obj;
        this.fragment.nukeOldPages();
        SectionFragment.prefetchPages(flipMessage2.viewIndex, this.fragment.groups);
        HintManager.instance.showTabHints(this.fragment.hintListener);
        // A message with no current view, or a container with no child, records no page view.
        SectionPage sectionPage = flipMessage2.currentView != null ? (SectionPage) flipMessage2.currentView.getChild() : null;
        if (sectionPage != null) {
            sectionPage.trackPageView();
        }
    }
}
