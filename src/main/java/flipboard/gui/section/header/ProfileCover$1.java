/*
 * Takes the sidebar groups emitted for a section and switches ProfileCover between its magazine
 * carousel and an empty-state message. It picks the group whose items feed the carousel, first
 * from the emitted list and otherwise from the feed item's own groups. It then either hides the
 * carousel views and writes a private-profile or no-magazines text, or shows the carousel with at
 * most five items. It writes into ProfileCover's package fields, including itemCount, which
 * ProfileCover.getView later reads to label the end card.
 */
package flipboard.gui.section.header;

import flipboard.app.R;
import flipboard.gui.FadePageTransformer;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;

import java.util.List;

import rx.functions.Action1;

final class ProfileCover$1 implements Action1<List<SidebarGroup>> {
    final FeedItem item;
    final Section section;
    final ProfileCover this$0;

    ProfileCover$1(final ProfileCover this$0, final FeedItem item, final Section section) {
        this.this$0 = this$0;
        this.item = item;
        this.section = section;
    }

    @Override
    public final void call(final List<SidebarGroup> list) {
        // Only an empty emitted list falls back to item.groups; a non-empty list wins even when
        // its first group has no items, which then leads to the empty state.
        SidebarGroup carouselGroup = null;
        if (!list.isEmpty()) {
            carouselGroup = list.get(0);
        } else if (this.item != null && this.item.groups != null && !this.item.groups.isEmpty()) {
            carouselGroup = this.item.groups.get(0);
        }
        final boolean privateProfile = this.section.matchesPageKey("privateProfile");
        // A private profile shows its message even when the group has magazines.
        if (privateProfile || carouselGroup == null || carouselGroup.items == null || carouselGroup.items.isEmpty()) {
            this.this$0.backgroundContainer.setVisibility(8);
            this.this$0.magazineCarouselView.setVisibility(8);
            this.this$0.emptyStateTextView.setVisibility(0);
            // "User" is kept when there is no profile link or its title is empty.
            String title = "User";
            final FeedSectionLink profileSectionLink = this.section.getMeta().profileSectionLink;
            if (profileSectionLink != null && !StringUtil.isEmpty(profileSectionLink.title)) {
                title = profileSectionLink.title;
            }
            if (privateProfile) {
                this.this$0.emptyStateTextView.setText(this.this$0.getResources().getString(R.string.profile_view_user_has_private_profile));
                return;
            }
            this.this$0.emptyStateTextView.setText(Format.format(this.this$0.getResources().getString(R.string.profile_view_user_has_no_magazines_message_format), title));
        } else {
            this.this$0.backgroundContainer.setVisibility(0);
            this.this$0.magazineCarouselView.setVisibility(0);
            this.this$0.emptyStateTextView.setVisibility(8);
            // itemCount holds the full group size, not the shown count: with 12 magazines the
            // subList has 5 entries and the end card reads 12 - 4 = 8 more.
            this.this$0.itemCount = carouselGroup.items.size();
            final List<FeedItem> subList = carouselGroup.items.subList(0, Math.min(5, this.this$0.itemCount));
            this.this$0.magazineCarouselView.setItems(subList);
            this.this$0.magazineCarouselView.syncWithPager(this.this$0.magazineCoverPager);
            this.this$0.magazineCoverPager.setPageTransformer(false, new FadePageTransformer());
            // The pager and the carousel get the same subList, so page i and tile i refer to the
            // same FeedItem.
            this.this$0.magazineCoverPager.setAdapter(new ProfileCover$1$1(this, subList));
        }
    }
}
