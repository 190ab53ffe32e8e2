/*
 * Reacts to a flip message. It adds pages near the end of the list, tracks ad impressions and
 * tries to insert an ad page, marks the page just left as read in subsections, and logs the flip
 * for the hint manager.
 */
package flipboard.gui.section;

import android.view.ViewGroup;

import flipboard.gui.flipping.FlipMessage;
import flipboard.gui.flipping.FlipUtil$Direction;
import flipboard.service.HintManager;

import java.util.ArrayList;

final class SectionFragment$14 implements rx.functions.Action1 {
    final SectionFragment fragment;

    SectionFragment$14(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        FlipMessage flipMessage2 = (FlipMessage) obj;
        int i = this.fragment.currentPageIndex;
        int runningFlips = this.fragment.getFlipView().getRunningFlips();
        // Three more pages are added when the flipped-to index is within three of the group count;
        // with 10 groups, index 7 or higher triggers it. This is skipped when the fragment has no
        // view.
        if (((ViewGroup) this.fragment.getView()) != null && flipMessage2.viewIndex >= this.fragment.groups.size() - 3) {
            this.fragment.addPages(3, false, true);
        }
        if (this.fragment.adManager != null) {
            // Impressions are tracked only while at most one flip is running, but the ad insert is
            // tried either way.
            if (runningFlips <= 1) {
                this.fragment.trackAdImpressions(i);
            }
            this.fragment.tryInsertAdPage(this.fragment.adManager);
        }
        if (this.fragment.isSubsection) {
            // The page left behind is one before the current page on a forward flip and one after
            // it otherwise. A copy of groups is passed.
            this.fragment.markPagesRead(this.fragment.currentPageIndex + (flipMessage2.direction == FlipUtil$Direction.NEXT ? -1 : 1), new ArrayList(this.fragment.groups));
        }
        HintManager.instance.logHintAction("layoutViewFlips");
    }
}
