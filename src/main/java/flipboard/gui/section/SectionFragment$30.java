/*
 * Maps a pair whose first element is a SectionPage to that page's group; the second element is
 * ignored.
 */
package flipboard.gui.section;

import android.util.Pair;

final class SectionFragment$30 implements rx.functions.Func1 {
    final SectionFragment fragment;

    SectionFragment$30(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object call(Object obj) {
        return ((SectionPage) ((Pair) obj).first).group;
    }
}
