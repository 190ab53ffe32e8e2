/*
 * Copies title and franchiseId from the group item at construction and takes remoteid and
 * linkTitle from its first section link, leaving both null when it has none. index and size come
 * from SectionPosition and are set afterwards, as Group's CREATOR does.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;

/**
 * Marks a page as one of the pages a franchise ("group" item) is split into; index and size place
 * the page among them.
 */
public final class FranchiseInfo extends SectionPosition {
    /**
     * Held so writeToParcel can save the franchise by this item's id.
     */
    public final FeedItem item;
    public String title;
    public String franchiseId;
    /**
     * The franchise's own section, from its first section link.
     */
    public String remoteid;
    public String linkTitle;

    public FranchiseInfo(FeedItem parentGroup) {
        item = parentGroup;
        title = parentGroup.title;
        franchiseId = parentGroup.franchiseId;
        if (parentGroup.sectionLinks != null && !parentGroup.sectionLinks.isEmpty()) {
            FeedSectionLink link = parentGroup.sectionLinks.get(0);
            remoteid = link.remoteid;
            linkTitle = link.title;
        }
    }
}
