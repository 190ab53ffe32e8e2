/*
 * Base for detail views bound to one feed item: a subclass supplies a layout id and calls
 * inflateLayout to inflate it and run the onContentInflated hook.
 */
package flipboard.gui.item;

import android.content.Context;
import android.view.View;

import flipboard.gui.ContainerView;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.model.FeedItem;

public abstract class DetailItemView extends ContainerView implements FeedItemHolder {
    public final FeedItem item;

    protected abstract int getLayoutId();

    protected DetailItemView(Context context, FeedItem i) {
        super(context);
        this.item = i;
    }

    /**
     * Not called by the base constructor; subclasses call it after setting their own fields.
     */
    protected final void inflateLayout() {
        View.inflate(getContext(), getLayoutId(), this);
        onContentInflated();
    }

    protected void onContentInflated() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Walks children from last to first, giving each the full width and height of this view.
        int i = getChildCount();
        while (true) {
            int i2 = i - 1;
            if (i <= 0) {
                return;
            }
            getChildAt(i2).layout(0, 0, right - left, bottom - top);
            i = i2;
        }
    }

    @Override
    public FeedItem getItem() {
        return this.item;
    }

    /**
     * Under a FlippingContainer this is the container's visible flag; under any other parent it is
     * true.
     */
    public final boolean isReadyInFlipper() {
        if (getParent() instanceof FlippingContainer) {
            return ((FlippingContainer) getParent()).visible;
        }
        return true;
    }
}
