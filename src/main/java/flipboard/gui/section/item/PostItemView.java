/*
 * A card view that hands all its work to a PostItemPhone helper built in the constructor. The
 * helper collects the children once inflation finishes, receives the section and item from
 * bindSection, and does the measuring and layout. Each public setter only forwards one flag to the
 * helper.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import flipboard.gui.item.DetailItem;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A post card inflated from item_post. Binding, measuring and layout are done by its
 * ItemViewLayout, which works on this view's children.
 */
public class PostItemView extends ViewGroup implements DetailItem {
    private final ItemViewLayout itemLayout;

    public PostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created here, before inflation adds the children, so that onFinishInflate can ask the
        // helper to collect them.
        itemLayout = new PostItemPhone(context, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs once the inflated children are attached, which is the earliest point at which
        // they can be found.
        itemLayout.bindViews();
    }

    public final ItemViewLayout getItemLayout() {
        return itemLayout;
    }

    /**
     * Whether the layout may choose a full bleed image for this card.
     */
    public final void setCanFullBleed(boolean canFullBleed) {
        itemLayout.setShowTopics(canFullBleed);
    }

    /**
     * Forces the full bleed layout.
     */
    public final void setIsFullBleed(boolean fullBleed) {
        itemLayout.setActionBarInline(fullBleed);
    }

    /**
     * A gallery post shows its image on top, with a strip of several images.
     */
    public final void setIsGalleryPost(boolean galleryPost) {
        itemLayout.setMultiImage(galleryPost);
    }

    /**
     * Called when the page showing this card is shown: the inline action hints are scheduled.
     */
    public final void trackFlipUsage() {
        itemLayout.scheduleInlineHints();
    }

    @Override
    public void bindSection(Section section, FeedItem item) {
        itemLayout.setItem(section, item);
    }

    @Override
    public FeedItem getItem() {
        return itemLayout.getItem();
    }

    @Override
    public void setBlend(boolean blend) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemLayout.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The helper measures the children, while this view always reports the full spec size,
        // whatever the mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        itemLayout.onLayout(left, top, right, bottom);
    }
}
