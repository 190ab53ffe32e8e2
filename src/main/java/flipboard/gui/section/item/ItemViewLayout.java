package flipboard.gui.section.item;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Contract for the layouts a post view delegates to: they find their views in the container, bind
 * a feed item, and measure and lay out the container's children.
 */
public interface ItemViewLayout {
    /** Looks up the child views in the container once it is inflated. */
    void bindViews();

    void setActionBarInline(boolean inline);

    void setShowTopics(boolean showTopics);

    void setMultiImage(boolean multiImage);

    void setItem(Section section, FeedItem feedItem);

    FeedItem getItem();

    /**
     * The image width kept from an earlier measure; setting it makes later measures use it.
     */
    int getImageWidth();

    void setImageWidth(int width);

    /**
     * the current layout being used
     */
    PostItemPhone.Layout getLayout();

    void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    void onLayout(int left, int top, int right, int bottom);

    /** Shows the hints for the item's inline actions once the item is on screen. */
    void scheduleInlineHints();
}
