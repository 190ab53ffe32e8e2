/*
 * Holds one request to play audio, filled either from a feed item and its section or from a raw
 * URL with title and artwork. fromItem records which constructor ran, so which fields are set.
 */
package flipboard.service.audio;

import flipboard.model.FeedItem;
import flipboard.service.Section;

public final class PlayRequest {

    public String referenceLink;
    boolean fromItem;
    String title;
    String albumArtUrl;
    String url;
    String reason;
    /** "play", "next" or "previous" when replayed on connect; null only loads the item. */
    String action;
    FeedItem item;
    Section section;

    public PlayRequest(FeedItem item, Section section, String reason) {
        fromItem = true;
        this.reason = reason;
        this.item = item;
        this.section = section;
    }

    public PlayRequest(String url, String title, String artwork, String reason) {
        fromItem = false;
        this.reason = reason;
        this.title = title;
        this.albumArtUrl = artwork;
        this.url = url;
    }
}
