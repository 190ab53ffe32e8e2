/*
 * Moves the fragment to the page index carried by a flip message and keeps the scrubber in step
 * with it.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipContainer;
import flipboard.gui.flipping.FlipMessage;

final class SectionFragment$17 implements rx.functions.Action1 {
    final SectionFragment fragment;
    final FlipContainer flipContainer;

    SectionFragment$17(SectionFragment fragment, FlipContainer flipContainer) {
        this.fragment = fragment;
        this.flipContainer = flipContainer;
    }

    @Override
    public final void call(Object obj) {
        FlipMessage flipMessage2 = (FlipMessage) obj;
        this.fragment.setCurrentPageIndex(flipMessage2.viewIndex);
        // Without a scrubber, only the index is updated.
        if (this.fragment.scrubber != null) {
            this.fragment.scrubber.setPosition(this.fragment.currentPageIndex);
            // The index is read back from the fragment after setCurrentPageIndex. An ad page hides
            // the scrubber (4 is View.INVISIBLE), and any other page shows it (0 is View.VISIBLE).
            if (this.flipContainer.getChildViewAt(this.fragment.currentPageIndex) instanceof AdPage) {
                this.fragment.scrubber.setVisibility(4);
            } else {
                flipMessage2.currentView.getChild();
                this.fragment.scrubber.setVisibility(0);
            }
        }
    }
}
