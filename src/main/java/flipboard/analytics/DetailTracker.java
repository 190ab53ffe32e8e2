/*
 * Overwrites the shared FlipmagLoadStats with the item's id and the current time, so only the most
 * recently opened item is tracked.
 */
package flipboard.analytics;

import flipboard.model.FeedItem;

/**
 * Marks the opening of an item's detail view, from which its load time is measured.
 */
public final class DetailTracker {
    private DetailTracker() {
    }

    public static void trackItemOpened(FeedItem item) {
        FlipmagLoadStats.itemId = item.id;
        FlipmagLoadStats.startTime = System.currentTimeMillis();
    }
}
