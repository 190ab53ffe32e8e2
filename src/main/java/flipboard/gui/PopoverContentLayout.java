/*
 * Full-window layer inside FLPopoverWindow that holds the inflated content and the arrow and
 * places both around the anchor. onMeasure reads the anchor's screen rectangle, puts the popover
 * above when the anchor's centre is in the lower half of the window and below otherwise, and
 * limits the content to the space on that side. onLayout uses the rectangle and side stored by
 * onMeasure to centre the arrow on the anchor and put the content beside it within the display
 * width, so it relies on measure running before layout. A touch outside the content dismisses the
 * popup.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.toolbox.ViewUtil;

final class PopoverContentLayout extends FrameLayout {
    TriangleView arrow;
    /**
     * Side chosen in onMeasure and read in onLayout.
     */
    private boolean isAbove;
    private int[] location;
    /**
     * Anchor bounds in screen coordinates, filled from location in onMeasure.
     */
    private Rect anchorRect;
    final FLPopoverWindow popup;
    private int top;

    PopoverContentLayout(FLPopoverWindow popup, Context baseContext, int resId) {
        super(baseContext);
        this.popup = popup;
        popup.contentView = View.inflate(baseContext, resId, null);
        addView(popup.contentView, new LayoutParams(-2, -2));
        this.arrow = new TriangleView(baseContext);
        addView(this.arrow, new LayoutParams(popup.popupWidth, popup.popupHeight));
        this.location = new int[2];
        this.anchorRect = new Rect();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        // Touches inside the content return false and are left unconsumed; a touch outside closes
        // the popup and is consumed.
        if (!ViewUtil.isEventInView(event, this.popup.contentView)) {
            this.popup.dismiss();
            consumed = true;
        }
        return consumed;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        // 1073741824 is MeasureSpec.EXACTLY, so the arrow gets exactly the size in its layout
        // params.
        this.arrow.measure(MeasureSpec.makeMeasureSpec(this.arrow.getLayoutParams().width, 1073741824), MeasureSpec.makeMeasureSpec(this.arrow.getLayoutParams().height, 1073741824));
        this.popup.anchorView.getLocationOnScreen(this.location);
        this.anchorRect.set(this.location[0], this.location[1], this.location[0] + this.popup.anchorView.getWidth(), this.location[1] + this.popup.anchorView.getHeight());
        int windowWidth = MeasureSpec.getSize(widthMeasureSpec);
        int windowHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Example: window height 1920, anchor top 1200 and height 100 give a centre of 1250, which
        // is at least 960, so the popover goes above.
        this.isAbove = this.anchorRect.top + (this.popup.anchorView.getHeight() / 2) >= windowHeight / 2;
        if (this.isAbove) {
            // Space above is the anchor top minus the arrow and the status bar; with top 1200,
            // arrow 20 and a 75 px bar the content may be up to 1105 px high.
            height = (this.anchorRect.top - this.arrow.getMeasuredHeight()) - ViewUtil.getStatusBarHeight(getContext());
        } else {
            // Space below is whatever remains under the anchor after the arrow.
            height = (windowHeight - this.anchorRect.bottom) - this.arrow.getMeasuredHeight();
        }
        // Content is never wider than the window or the popover_max_width dimension.
        int maxWidth = Math.min(windowWidth, getResources().getDimensionPixelSize(R.dimen.popover_max_width));
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST, so the content takes at most the width and
        // height computed above.
        this.popup.contentView.measure(MeasureSpec.makeMeasureSpec(maxWidth, Integer.MIN_VALUE), MeasureSpec.makeMeasureSpec(height, Integer.MIN_VALUE));
        // The layer itself always fills the window it is given.
        setMeasuredDimension(windowWidth, windowHeight);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centres the arrow on the anchor; anchor left 100, width 200 and an arrow 40 wide give
        // arrowLeft 180.
        int arrowLeft = this.anchorRect.left + ((this.popup.anchorView.getMeasuredWidth() - this.arrow.getMeasuredWidth()) / 2);
        if (this.isAbove) {
            this.top = this.anchorRect.top - this.arrow.getMeasuredHeight();
            // The triangle is drawn apex-up, so 180 degrees points it down at an anchor below it.
            this.arrow.setRotation(180);
            this.popup.content.arrow.setFillColor(this.popup.offsetX);
        } else {
            this.top = this.anchorRect.bottom;
            this.arrow.setRotation(0);
            this.popup.content.arrow.setFillColor(this.popup.offsetY);
        }
        this.arrow.layout(arrowLeft, this.top, this.arrow.getMeasuredWidth() + arrowLeft, this.top + this.arrow.getMeasuredHeight());
        // Aligns the content's right edge with the arrow's right edge plus item_space_extra;
        // arrowLeft 180, arrow 40, extra 16 and content 500 give 180 + 40 + 16 - 500 = -264.
        int defaultLeft = ((arrowLeft + this.arrow.getMeasuredWidth()) + getResources().getDimensionPixelSize(R.dimen.item_space_extra)) - this.popup.contentView.getMeasuredWidth();
        Display display = ((WindowManager) this.popup.contentView.getContext().getSystemService("window")).getDefaultDisplay();
        // Content that would reach past the display width is shifted to end at that width; the
        // left is then clamped at 0, so -264 with a 1080 display becomes 0.
        int l = Math.max(0, !(this.popup.contentView.getMeasuredWidth() + defaultLeft < display.getWidth()) ? display.getWidth() - this.popup.contentView.getMeasuredWidth() : defaultLeft);
        // Above, the content's bottom meets the arrow's top; below, its top meets the arrow's
        // bottom.
        int t = this.isAbove ? (this.anchorRect.top - this.popup.contentView.getMeasuredHeight()) - this.arrow.getMeasuredHeight() : this.anchorRect.bottom + this.arrow.getMeasuredHeight();
        this.popup.contentView.layout(l, t, this.popup.contentView.getMeasuredWidth() + l, this.popup.contentView.getMeasuredHeight() + t);
    }
}
