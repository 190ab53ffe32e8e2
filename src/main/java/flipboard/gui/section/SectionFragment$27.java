/*
 * Removes from the captured target list every element of each list received, all equal copies
 * included; elements not in the target are ignored.
 */
package flipboard.gui.section;

import java.util.List;

final class SectionFragment$27 implements rx.functions.Action1 {
    final SectionFragment fragment;
    final List target;

    SectionFragment$27(SectionFragment fragment, List list) {
        this.fragment = fragment;
        this.target = list;
    }

    @Override
    public final void call(Object obj) {
        List list = (List) obj;
        this.target.removeAll(list);
    }
}
