/*
 * Copies the group item's title and its first section link's remoteid once; adKey is null when
 * there are no links. Group.setHeader builds one from the last item's parentGroup.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

/**
 * The header of a page filled from a franchise: its title, and the key of the franchise's own
 * section, which the header's link opens and reports clicks for.
 */
public final class GroupHeader {
    public final String title;
    public final String adKey;
    public final FeedItem item;

    public GroupHeader(FeedItem groupItem) {
        item = groupItem;
        title = groupItem.title;
        adKey = groupItem.sectionLinks != null && !groupItem.sectionLinks.isEmpty() ? groupItem.sectionLinks.get(0).remoteid : null;
    }
}
