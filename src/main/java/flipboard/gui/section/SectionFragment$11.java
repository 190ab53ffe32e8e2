/*
 * Builds the page for one captured group when the flip container asks for a child view.
 * SectionViewFactory makes the page from the fragment's section, item count and navigation source.
 * The page then gets a toolbar menu listener, the fragment's scrubber and the third-party flag
 * before its header is updated and its items are bound.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.flipping.ChildGenerator;

final class SectionFragment$11 implements ChildGenerator {
    final SectionFragment fragment;
    final Context context;
    final Group group;

    SectionFragment$11(SectionFragment fragment, Context context, Group group) {
        this.fragment = fragment;
        this.context = context;
        this.group = group;
    }

    @Override
    public final View generate() {
        // The captured context is cast to FlipboardActivity, so it must be one or the cast throws.
        SectionPage pageForGroup = SectionViewFactory.getPageForGroup((FlipboardActivity) this.context, this.fragment.section, this.group, this.fragment.itemCount, this.fragment, this.fragment, this.fragment.navFrom);
        pageForGroup.headerView.getCompositeToolbar().setMenuItemClickListener(new SectionFragment$32$2(new SectionFragment$32(this.fragment, (FlipboardActivity) this.context)));
        pageForGroup.setScrubber(this.fragment.scrubber);
        pageForGroup.setIsOpenedFromThirdParty(this.fragment.launchedFromThirdParty);
        // The page is configured before updateHeader and bindItems, the same order the other page
        // builders here use.
        pageForGroup.updateHeader();
        pageForGroup.bindItems();
        return pageForGroup;
    }
}
