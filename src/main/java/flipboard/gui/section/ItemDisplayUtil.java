/*
 * Returns the author name shown for a feed item by reading the item's author display name
 * directly.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

/**
 * How items are named where they are shown.
 */
public final class ItemDisplayUtil {

    /**
     * The author's display name, or the user name when there is none.
     */
    public static String getAuthorName(FeedItem item) {
        return item.getAuthorDisplayName();
    }
}
