/*
 * Lists the two outcomes an ad impression report can have, each with the string sent to flint.
 */
package flipboard.service;

/**
 * How an ad impression is reported to flint: shown to the user, or dropped without being placed.
 * key is the value of the impression_event parameter.
 */
public enum FLAdManager$ImpressionEvent {
    IMPRESSION("impression"), UNPLACED("unplaced");

    public final String key;

    FLAdManager$ImpressionEvent(String key) {
        this.key = key;
    }
}
