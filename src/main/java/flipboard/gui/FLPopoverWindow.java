/*
 * Full-screen popup window that shows inflated content plus a TriangleView arrow pointing at an
 * anchor view, placed by PopoverContentLayout. The constructor builds that layout, which inflates
 * the content and stores it in contentView. show displays the window, registers it as the
 * activity's back-press handler and subscribes to app-state messages. The window closes on
 * dismiss, on a touch outside the content, on back, or when the app is backgrounded, and the
 * dismiss listener then drops the app-state subscription. setSize resizes the arrow.
 */
package flipboard.gui;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import flipboard.activities.BackPressHandler;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.MessageListener;

public final class FLPopoverWindow extends PopupWindow implements BackPressHandler {
    View anchorView;
    PopoverContentLayout content;
    public View contentView;
    int offsetX;
    int offsetY;
    int popupHeight;
    int popupWidth;

    public FLPopoverWindow(View anchor, int contentResId) {
        super(anchor.getContext());
        // These defaults must be set before the content layout is built, because its constructor
        // sizes the arrow from popupWidth and popupHeight.
        this.popupWidth = 40;
        this.popupHeight = 20;
        setAnimationStyle(R.style.FLPopover);
        this.anchorView = anchor;
        Context baseContext = anchor.getContext();
        this.content = new PopoverContentLayout(this, baseContext, contentResId);
        // The PopoverContentLayout constructor has already assigned contentView to the inflated
        // view; this reads it back.
        this.contentView = this.content.popup.contentView;
        setBackgroundDrawable(ResourcesCompat.getDrawable(anchor.getResources(), R.drawable.dim_background, null));
        // -1 is MATCH_PARENT for both sides, so the window and its dim background cover the screen
        // and touches outside the content reach the layout.
        setWidth(-1);
        setHeight(-1);
        setContentView(this.content);
    }

    public final void setOffset(int arrowOffsetX, int arrowOffsetY) {
        this.offsetX = arrowOffsetX;
        this.offsetY = arrowOffsetY;
    }

    /**
     * Changes only the arrow's layout params; the new size is used the next time the layout
     * measures the arrow.
     */
    public final void setSize(int popupWidth, int popupHeight) {
        this.popupWidth = popupWidth;
        this.popupHeight = popupHeight;
        ViewGroup.LayoutParams layoutParams = this.content.arrow.getLayoutParams();
        layoutParams.width = this.popupWidth;
        layoutParams.height = this.popupHeight;
    }

    public final void show() {
        FlipboardManager.checkUiThread("FLPopoverWindow:show");
        // Set while the window is shown and cleared again in doDismiss.
        FlipboardManager.sharedInstance.isLowMemory = true;
        // Gravity 0 with zero offsets places the full-screen window at the top-left.
        showAtLocation(this.anchorView, 0, 0, 0);
        setFocusable(true);
        Context context = this.anchorView.getContext();
        if (context instanceof FlipboardActivity) {
            ((FlipboardActivity) context).registerBackPressedListener(this);
        }
        MessageListener listener = new BackgroundDismissListener(this);
        AppStateHelper.getInstance().addListener(listener);
        // Passes the same listener object that was added, so the dismiss callback can remove
        // exactly that one.
        setOnDismissListener(new DismissCleanupListener(this, listener));
    }

    @Override
    public final void dismiss() {
        doDismiss(true);
    }

    /**
     * onBackPressed passes false and leaves the back-press registration in place; dismiss passes
     * true and removes it.
     */
    private void doDismiss(boolean unregisterBackHandler) {
        FlipboardManager.checkUiThread("FLPopoverWindow:dismiss");
        FlipboardManager.sharedInstance.isLowMemory = false;
        setFocusable(false);
        super.dismiss();
        if (unregisterBackHandler) {
            Context context = this.anchorView.getContext();
            if (context instanceof FlipboardActivity) {
                ((FlipboardActivity) context).unregisterBackPressedListener(this);
            }
        }
    }

    @Override
    public final String toString() {
        String className = getClass().getName();
        // 46 is the '.' character, so this returns the class name without its package.
        return className.substring(className.lastIndexOf(46) + 1);
    }

    @Override
    public final boolean onBackPressed() {
        // Returns false when the window is not showing, leaving the back press unconsumed.
        boolean backConsumed = isShowing();
        if (backConsumed) {
            doDismiss(false);
        }
        return backConsumed;
    }
}
