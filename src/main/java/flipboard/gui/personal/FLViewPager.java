/*
 * A ViewPager that reports touches as not intercepted when the superclass throws
 * IllegalArgumentException, and that refuses to hand a horizontal drag to a FlippingContainer
 * whose visible flag is false.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import flipboard.gui.flipping.FlippingContainer;

public class FLViewPager extends ViewPager {
    public FLViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When interception throws, false is returned, so the child keeps receiving the gesture
        // instead of the pager taking it.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            // Errors thrown while intercepting touches are ignored
        }
        return false;
    }

    @Override
    protected final boolean canScroll(View v, boolean checkView, int dx, int x, int y) {
        if (v instanceof FlippingContainer && !((FlippingContainer) v).visible) {
            return false;
        } else {
            return super.canScroll(v, checkView, dx, x, y);
        }
    }
}
