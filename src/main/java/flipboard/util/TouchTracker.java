/*
 * Records the start of a touch gesture: the event time, the raw screen position, whether several
 * pointers were down and which axes may be dragged. The first construction also fills static click
 * and move thresholds and the screen density, which all later trackers share.
 */
package flipboard.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import flipboard.service.FlipboardManager;

public final class TouchTracker {
    public final long eventTime;
    public int activePointer;
    public float offsetX;
    public float offsetY;
    public float rawX;
    public float rawY;
    public boolean dragging;
    public boolean scrolling;
    public boolean multiTouch;

    public final boolean horizontalAllowed;
    public final boolean verticalAllowed;
    public static int clickThreshold;
    public static int moveThreshold;
    public static float density;

    final Context context;

    public TouchTracker(MotionEvent event, boolean horizontalAllowed, boolean verticalAllowed) {
        this.horizontalAllowed = horizontalAllowed;
        this.verticalAllowed = verticalAllowed;

        eventTime = event.getEventTime();
        context = FlipboardManager.sharedInstance.appContext;

        rawX = event.getRawX();
        rawY = event.getRawY();
        // Side effect: this tracker is stored on the shared manager's touchTracker field.
        FlipboardManager.sharedInstance.touchTracker = this;

        multiTouch = event.getPointerCount() > 1;

        // Zero marks the statics as unset, so they are computed once. A touch slop of 8 px gives a
        // click threshold of 40 and a move threshold of 24.
        if (clickThreshold == 0) {
            int slop = ViewConfiguration.get(context).getScaledTouchSlop();
            clickThreshold = slop * 5;
            moveThreshold = slop * 3;
            density = context.getResources().getDisplayMetrics().density;
        }
    }
}
