package flipboard.gui.item;

import flipboard.model.FeedItem;

/**
 * A holder of a FeedItem instance.
 */

public interface FeedItemHolder {
    /**
     * May return null, for example from a view whose item has not been set yet.
     */
    FeedItem getItem();
}
