/*
 * Contract for a detail view that binds a section and item and toggles blending.
 */
package flipboard.gui.item;

import flipboard.model.FeedItem;
import flipboard.service.Section;

public interface DetailItem {
    void bindSection(Section section, FeedItem item);

    FeedItem getItem();

    void setBlend(boolean z);
}
