/*
 * Contract for something that fills itself from a feed item in the context of its section.
 */
package flipboard.flipchat;

import flipboard.model.FeedItem;
import flipboard.service.Section;

public interface FeedItemBinder {
    void bind(Section section, FeedItem feedItem);
}
