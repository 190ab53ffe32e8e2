/*
 * Regenerates, on demand, the page for one group whose first page was built by the run method of
 * SectionFragment$13. It rebuilds through SectionViewFactory using the fragment's current
 * activity, then sets the toolbar listener and the third-party flag before updating the header and
 * binding items. Unlike SectionFragment$11, it sets no scrubber.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.flipping.ChildGenerator;

final class SectionFragment$13$1 implements ChildGenerator {
    final SectionFragment$13 parent;
    final Group group;

    SectionFragment$13$1(SectionFragment$13 sectionFragment$13, Group group) {
        this.parent = sectionFragment$13;
        this.group = group;
    }

    @Override
    public final View generate() {
        // The fragment's activity is fetched when the page is generated, not when this generator
        // was created.
        SectionPage pageForGroup = SectionViewFactory.getPageForGroup((FlipboardActivity) this.parent.fragment.getActivity(), this.parent.fragment.section, this.group, this.parent.fragment.itemCount, this.parent.fragment, this.parent.fragment, this.parent.fragment.navFrom);
        pageForGroup.headerView.getCompositeToolbar().setMenuItemClickListener(new SectionFragment$32$2(new SectionFragment$32(this.parent.fragment, (FlipboardActivity) this.parent.fragment.getActivity())));
        pageForGroup.setIsOpenedFromThirdParty(this.parent.fragment.launchedFromThirdParty);
        pageForGroup.updateHeader();
        pageForGroup.bindItems();
        return pageForGroup;
    }
}
