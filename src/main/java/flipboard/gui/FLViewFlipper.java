/*
 * Treats the ViewFlipper's children as a stack whose shown child is the top. pushView appends a
 * child and shows it; popView shows the previous child and then removes the one that was shown.
 * Each call sets new in and out animations first, so the slide direction matches that switch.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper used as a stack for drilling down: pushView slides a new view in from the end
 * side, popView slides back to the one before and drops the view that was on top.
 */
public class FLViewFlipper extends ViewFlipper {

    public FLViewFlipper(Context context) {
        super(context);
    }

    public FLViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the view on top of the stack and shows it.
     */
    public void pushView(View view) {
        addView(view);
        // The new view comes in from one width on the end side while the old one leaves toward the
        // start side.
        setInAnimation(slide(1, 0));
        setOutAnimation(slide(0, -1));
        // The animations must be set before this call, because it is the change of child that
        // plays them.
        setDisplayedChild(indexOfChild(view));
    }

    /**
     * Shows the view below the top one and removes the top one; nothing happens at the root.
     */
    public void popView() {
        if (isAtRoot()) {
            return;
        }
        // Kept before showPrevious, which changes what getCurrentView returns.
        View top = getCurrentView();
        setInAnimation(slide(-1, 0));
        setOutAnimation(slide(0, 1));
        showPrevious();
        // Removed only after the previous child is shown, so the displayed index stays on that
        // child.
        removeView(top);
    }

    /**
     * Whether the first view is the one shown.
     */
    public boolean isAtRoot() {
        // True with no children too, since the displayed index is then 0, so popView then does
        // nothing.
        return getDisplayedChild() == 0;
    }

    /**
     * A horizontal slide between two positions given in widths of the view; 1 is the end side,
     * which is the left in right-to-left layouts.
     */
    private Animation slide(float from, float to) {
        // Positions are mirrored in right-to-left layouts, so a push slides in from the left
        // there.
        float direction = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? -1 : 1;
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from * direction,
                Animation.RELATIVE_TO_PARENT, to * direction, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        // Uses the platform's medium animation time for every slide.
        animation.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        return animation;
    }
}
