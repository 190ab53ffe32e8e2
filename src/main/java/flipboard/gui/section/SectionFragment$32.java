/*
 * Maps a list of groups to a list of page and generator pairs, one per group and in the same
 * order. Each page is built eagerly through SectionViewFactory from the fragment's section, item
 * count and navigation source. It gets the toolbar listener, and it is marked cover-loaded when it
 * is a topic section's cover group. The paired generator can rebuild the same page later.
 */
package flipboard.gui.section;

import android.util.Pair;

import flipboard.activities.FlipboardActivity;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

final class SectionFragment$32 implements Func1 {
    final SectionFragment fragment;
    final FlipboardActivity activity;

    SectionFragment$32(SectionFragment sectionFragment, FlipboardActivity flipboardActivity) {
        this.fragment = sectionFragment;
        this.activity = flipboardActivity;
    }

    @Override
    public final Object call(Object param) {
        List groups = (List) param;
        List pageAndPairList = new ArrayList(groups.size());
        for (Group group : (List<Group>) groups) {
            // The generator keeps this same group, so a rebuilt page matches the eager one.
            SectionFragment$32$1 generator = new SectionFragment$32$1(this, group);
            SectionPage page = SectionViewFactory.getPageForGroup(this.activity, this.fragment.section, group, this.fragment.itemCount, this.fragment, this.fragment, this.fragment.navFrom);
            // Pages rebuilt by the generator get the same toolbar listener.
            page.headerView.getCompositeToolbar().setMenuItemClickListener(new SectionFragment$32$2(this));
            if (this.fragment.section.isTopic() && group.type == Group$Type.SECTION_COVER) {
                page.markCoverLoaded();
            }

            pageAndPairList.add(new Pair(page, generator));
        }
        return pageAndPairList;
    }
}
