/*
 * Builds one preview row from a feed item, reading every value from the item's primary item; the
 * preview's section is consulted only to decide whether to keep the author.
 */
package flipboard.samsung.spen;

import flipboard.model.FeedItem;

/**
 * One row of a section preview: the item's title, its author as a prefix (left out when every
 * item of the section has the same author) and its time in seconds.
 */
public final class TocPreviewItem {
    public final String title;
    public final String prefix;
    public final long timestamp;

    public TocPreviewItem(TOCSectionPreview preview, FeedItem item) {
        FeedItem primary = item.getPrimaryItem();
        String text = primary.getStrippedTitle();
        // A null or empty stripped title falls back to the plain text.
        if (text == null || text.length() == 0) {
            text = primary.getPlainText();
        }
        this.title = text;
        // With no section on the preview, the author is always kept.
        this.prefix = preview.section != null && preview.section.allSameAuthor ? null : primary.getAuthorDisplayName();
        this.timestamp = primary.dateCreated;
    }
}
