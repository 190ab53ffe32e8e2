/*
 * Two static fields with no locking, written by DetailTracker each time an item opens.
 */
package flipboard.analytics;

/**
 * The item whose detail view was opened last and when, so the flipmag page can report how long it
 * took to load.
 */
public final class FlipmagLoadStats {
    public static String itemId;
    public static long startTime;

    private FlipmagLoadStats() {
    }
}
