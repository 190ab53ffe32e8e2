/*
 * A predicate that is true only for a subsection whose flip container shows the last group, for
 * example index 4 of 5 groups; the event itself is ignored.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipContainer;

final class SectionFragment$20 implements rx.functions.Func1 {
    final SectionFragment fragment;
    final FlipContainer flipContainer;

    SectionFragment$20(SectionFragment fragment, FlipContainer flipContainer) {
        this.fragment = fragment;
        this.flipContainer = flipContainer;
    }

    @Override
    public final Object call(Object obj) {
        return Boolean.valueOf(this.fragment.isSubsection && this.flipContainer.getCurrentViewIndex() == this.fragment.groups.size() - 1);
    }
}
