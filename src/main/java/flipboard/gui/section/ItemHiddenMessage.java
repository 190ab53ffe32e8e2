/*
 * A bus message reporting that a feed item was hidden, carrying that item and a text resource.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

public final class ItemHiddenMessage extends SectionFragment$UserBusMessage {
    public final FeedItem feedItem;

    public ItemHiddenMessage(FeedItem feedItem, int text) {
        super(text);
        type = SectionFragment$UserBusMessage$Type.ITEM_HIDDEN;
        this.feedItem = feedItem;
    }
}
