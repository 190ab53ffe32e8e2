package flipboard.gui.section.item;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Contract for item layouts that bind a feed item, switch expanded and collapsed states and report
 * their mode.
 */
public interface ItemViewLayout {
    void bindItem(Section section, FeedItem feedItem);

    void setExpanded(boolean expanded);

    void setCollapsed(boolean collapsed);

    /**
     * the current layout being used
     */
    PostItemPhone$Layout getLayout();

    FeedItem getFeedItem();

    void reset();

    void refresh();

    /**
     * Takes both sizes so the layout can pick between them itself.
     */
    void setTextSize(int largeSize, int normalSize);

    void setHighlighted(boolean s);

    void setBounds(int l, int t, int r, int b);

    void setLayoutMode(int mode);

    int getMode();
}
