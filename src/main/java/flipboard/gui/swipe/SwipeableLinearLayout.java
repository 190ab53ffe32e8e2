/*
 * Intercepts touches to detect sideways swipes on rows. On a down event it records the start point
 * and the visible row under the finger. Once a horizontal drag passes the touch slop on a row
 * whose listener allows it, the layout takes over the events. onTouchEvent then moves and fades
 * the row, and on release either swipes it out or animates it back. The state for one gesture is
 * held in swipedView, swiping and the velocity tracker, and reset clears it after every up or
 * cancel.
 */
package flipboard.gui.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Vertical list of rows that can be swiped sideways. A row swiped far or fast enough slides out,
 * returns to its place hidden and is handed to its SwipeListener; otherwise it slides back.
 */
public class SwipeableLinearLayout extends LinearLayout {
    /**
     * Listeners are keyed by row. A row added with plain addView has no listener and can never be
     * swiped, and removeAllViews clears this map together with the rows.
     */
    private final Map<View, SwipeListener> listeners = new HashMap<>();
    private final int touchSlop;
    private final int minFlingVelocity;
    private View swipedView;
    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeableLinearLayout(Context context) {
        this(context, null);
    }

    public SwipeableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Eight times the platform minimum, so only a clearly fast flick counts as a fling.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    /**
     * Adds a row at the end; the listener says whether it can be swiped and gets it back after a
     * swipe.
     */
    public void addSwipeableView(View view, SwipeListener listener) {
        listeners.put(view, listener);
        addView(view);
    }

    @Override
    public void removeAllViews() {
        listeners.clear();
        super.removeAllViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                swiping = false;
                // The hit test uses coordinates local to this layout, which match the children's
                // hit rects.
                swipedView = findRow((int) event.getX(), (int) event.getY());
                if (swipedView != null) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // The down event is never intercepted, so the row's own children still receive
                // taps.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (swipedView != null && startsSwipe(event)) {
                    // Returning true takes the rest of the gesture from the child, and the
                    // following events arrive in onTouchEvent.
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipedView == null) {
            return super.onTouchEvent(event);
        }
        velocityTracker.addMovement(event);
        float deltaX = event.getRawX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (swiping || startsSwipe(event)) {
                    swipedView.setTranslationX(deltaX);
                    // Alpha falls linearly with distance: on a 300 px row, a 150 px drag shows the
                    // row at half opacity and a full-width drag hides it.
                    swipedView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / swipedView.getWidth()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    // A fling counts only when its velocity points the same way as the drag, so
                    // flicking back toward the start does not throw the row out.
                    boolean flung = Math.abs(velocityX) > minFlingVelocity && (velocityX > 0) == (deltaX > 0);
                    // Example: a 300 px row is swiped out after more than 100 px of drag, or by a
                    // fast enough fling at any distance.
                    if (Math.abs(deltaX) > swipedView.getWidth() / 3 || flung) {
                        swipeOut(swipedView, deltaX > 0);
                    } else {
                        // The view's animator is reused, so the listener is cleared to keep an
                        // earlier swipe-out callback from running when this return ends.
                        swipedView.animate().translationX(0).alpha(1f).setListener(null);
                    }
                }
                // reset runs right after swipeOut starts; the animation keeps its own reference to
                // the row, so clearing swipedView does not stop it.
                reset();
                return true;
            case MotionEvent.ACTION_CANCEL:
                swipedView.animate().translationX(0).alpha(1f).setListener(null);
                reset();
                return true;
            default:
                return true;
        }
    }

    /**
     * Example with a 16 px slop: moving 20 px sideways and 5 px down starts a swipe, but 20 px
     * sideways and 25 px down does not. canSwipe is asked only at that moment, and once swiping is
     * true it stays true until reset.
     */
    private boolean startsSwipe(MotionEvent event) {
        float deltaX = event.getRawX() - downX;
        float deltaY = event.getRawY() - downY;
        if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
            SwipeListener listener = listeners.get(swipedView);
            if (listener != null && listener.canSwipe()) {
                swiping = true;
                // Stops a scrolling parent from taking over the gesture while the row is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return swiping;
    }

    private void swipeOut(final View view, boolean toRight) {
        view.animate().translationX(toRight ? view.getWidth() : -view.getWidth()).alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is cleared and the translation reset, but alpha stays 0, so the row
                // is back in its slot yet invisible until the listener shows it again.
                view.animate().setListener(null);
                view.setTranslationX(0);
                SwipeListener listener = listeners.get(view);
                if (listener != null) {
                    listener.onSwipeIn(view);
                }
            }
        });
    }

    private View findRow(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getHitRect(rect);
            // Only VISIBLE children count, so an invisible or gone row cannot start a swipe.
            if (child.getVisibility() == VISIBLE && rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    private void reset() {
        if (velocityTracker != null) {
            // The framework pools trackers, so each one must be recycled exactly once; setting it
            // to null prevents a second recycle.
            velocityTracker.recycle();
            velocityTracker = null;
        }
        swipedView = null;
        swiping = false;
    }
}
