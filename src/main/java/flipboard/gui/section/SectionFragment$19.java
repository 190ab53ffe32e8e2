/*
 * Marks pages read when the flip container is not paused and shows the fragment's last group. It
 * passes that index and a copy of the groups.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipContainer;
import flipboard.util.Log;

import java.util.ArrayList;

final class SectionFragment$19 implements rx.functions.Action1 {
    final SectionFragment fragment;
    final FlipContainer flipContainer;

    SectionFragment$19(SectionFragment fragment, FlipContainer flipContainer) {
        this.fragment = fragment;
        this.flipContainer = flipContainer;
    }

    @Override
    public final void call(Object obj) {
        if (!this.flipContainer.isPaused()) {
            int currentViewIndex = this.flipContainer.getCurrentViewIndex();
            // Only the last index counts; with 5 groups that is index 4, and any other index leads
            // to nothing further.
            if (currentViewIndex == this.fragment.groups.size() - 1) {
                this.fragment.markPagesRead(currentViewIndex, new ArrayList(this.fragment.groups));
            } else {
                Log log = Log.mainLog;
            }
        }
    }
}
