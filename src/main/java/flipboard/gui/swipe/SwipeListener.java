package flipboard.gui.swipe;

import android.view.View;

/**
 * Row callbacks of a SwipeableLinearLayout.
 */
public interface SwipeListener {

    /**
     * Whether the row may be swiped away.
     */
    boolean canSwipe();

    /**
     * The row was swiped out of view and is back in its place, hidden, for the listener to refill
     * and show again.
     */
    void onSwipeIn(View rowView);
}
