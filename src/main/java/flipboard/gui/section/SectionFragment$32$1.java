package flipboard.gui.section;

import android.view.View;

import flipboard.gui.flipping.ChildGenerator;

/**
 * Rebuilds the full page for one group when the flip view asks for it again. Like the eager build
 * it wires the toolbar menu, and it also wires scrubber, third-party flag, header and items.
 */
final class SectionFragment$32$1 implements ChildGenerator {
    final SectionFragment$32 owner;
    final Group group;

    SectionFragment$32$1(SectionFragment$32 outer, Group group) {
        this.owner = outer;
        this.group = group;
    }

    @Override
    public final View generate() {
        SectionPage page = SectionViewFactory.getPageForGroup(this.owner.activity, this.owner.fragment.section, this.group, this.owner.fragment.itemCount, this.owner.fragment, this.owner.fragment, this.owner.fragment.navFrom);
        page.headerView.getCompositeToolbar().setMenuItemClickListener(new SectionFragment$32$2(this.owner));
        // On topic sections a section cover group is marked cover-loaded, the same as in the eager
        // build, so both paths agree.
        if (this.owner.fragment.section.isTopic() && this.group.type == Group$Type.SECTION_COVER) {
            page.markCoverLoaded();
        }
        page.setScrubber(this.owner.fragment.scrubber);
        page.setIsOpenedFromThirdParty(this.owner.fragment.launchedFromThirdParty);
        // The header is updated before items are bound.
        page.updateHeader();
        page.bindItems();
        return page;
    }
}
