/*
 * Adds long-press drag reordering on top of ListView. It watches every touch in dispatchTouchEvent
 * and posts a delayed long-press check. Once a drag starts, it takes over onInterceptTouchEvent
 * and onTouchEvent. A snapshot bitmap of the lifted row is drawn over the list in dispatchDraw at
 * the finger's height. The positions handed to the listener are counted after the header rows. The
 * drag fields mean something only while dragging is true.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import flipboard.model.ContentDrawerListItem;

/**
 * A list whose editable rows can be moved by dragging. Once a drag listener is set, a long press
 * on a row whose item canEdit() lifts it: the listener hears onItemAdded(item) as the drag starts,
 * the row's picture follows the finger, and on release it hears onItemRemoved(item) and then
 * onRangeMoved(from, to) with the adapter positions the row left and was dropped on.
 */
public class EditableListView extends ListView {
    /** Whether a back press should go to this list first. */
    public boolean handlesBack;

    private AdapterListener dragListener;
    /**
     * The bitmap filter smooths the lifted picture, and the constructor's alpha of 200 out of 255
     * leaves it partly see-through.
     */
    private final Paint dragPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * How far in pixels the finger may wander before a pending long press is cancelled.
     */
    private final int touchSlop;
    private boolean dragging;
    private Object draggedItem;
    /**
     * Header-adjusted positions: where the lifted row started, and the last valid row the finger
     * was over.
     */
    private int fromPosition;
    private int toPosition;
    private Bitmap dragBitmap;
    /**
     * The finger's distance below the row's top when the row is lifted, so the picture keeps the
     * same grip as it moves.
     */
    private float dragOffsetY;
    /**
     * downX is used for every row lookup during the drag, so only vertical finger movement picks
     * the target row.
     */
    private float downX;
    private float downY;
    private float lastY;

    /**
     * Posted on each down when a listener is set. It runs after the long-press timeout unless a
     * move past touchSlop, an up, a cancel or a detach removes it first. It looks up the row under
     * the down point, not the current one.
     */
    private final Runnable checkForLongPress = new Runnable() {
        @Override
        public void run() {
            startDrag(pointToPosition((int) downX, (int) downY));
        }
    };

    public EditableListView(Context context) {
        this(context, null);
    }

    public EditableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragPaint.setAlpha(200);
    }

    public void setDragListener(AdapterListener listener) {
        dragListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = lastY = event.getY();
                // Clears any check left from an earlier gesture, so at most one is ever pending.
                removeCallbacks(checkForLongPress);
                if (dragListener != null) {
                    postDelayed(checkForLongPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = event.getY();
                // Before a drag, moving more than touchSlop in any direction counts as a scroll.
                // For example, 3 px right and 4 px down is 5 px. Once dragging, movement must not
                // cancel anything.
                if (!dragging && Math.hypot(event.getX() - downX, lastY - downY) > touchSlop) {
                    removeCallbacks(checkForLongPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(checkForLongPress);
                break;
            default:
                break;
        }
        // The event always goes on to ListView, so the list scrolls and clicks normally until a
        // drag starts.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While dragging, the list claims every event, so its children no longer see them.
        return dragging || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastY = event.getY();
                // Uses the down X rather than the event's X, so drifting sideways off the rows
                // still finds a row.
                int target = pointToPosition((int) downX, (int) lastY) - getHeaderViewsCount();
                // Only item rows count. Over a header, a footer or empty space (INVALID_POSITION
                // is -1), toPosition keeps its last value. For example, with 1 header, 10 items
                // and 1 footer, the adapter count is 12, and targets 0 to 9 are accepted.
                if (target >= 0 && getAdapter() != null && target < getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
                    toPosition = target;
                }
                // Redraws so that dispatchDraw moves the row picture to the new lastY.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(false);
                break;
            default:
                break;
        }
        // Every event is consumed while a drag runs.
        return true;
    }

    private void startDrag(int position) {
        // Ignores a second start, a listener cleared after the check was posted, and a long press
        // over no row.
        if (dragging || dragListener == null || position == INVALID_POSITION) {
            return;
        }
        Object item = getItemAtPosition(position);
        if (!(item instanceof ContentDrawerListItem) || !((ContentDrawerListItem) item).canEdit()) {
            return;
        }
        // getChildAt takes an index among the visible children, hence subtracting the first
        // visible position.
        View row = getChildAt(position - getFirstVisiblePosition());
        // Bitmap.createBitmap rejects zero sizes, so a zero-size row starts no drag.
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return;
        }
        dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(dragBitmap));
        // For example, a finger at y 130 over a row whose top is 100 gives 30, so the picture is
        // drawn from lastY - 30.
        dragOffsetY = lastY - row.getTop();
        draggedItem = item;
        // Both positions start at the lifted row, so releasing without moving reports
        // onRangeMoved(n, n).
        fromPosition = toPosition = position - getHeaderViewsCount();
        dragging = true;

        // the list's own scrolling and clicking stop here; the drag takes the touch from now on
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, lastY, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        // Keeps scrolling parents from taking the gesture while the row is carried; stopDrag gives
        // this back.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // The listener hears of the drag only after all drag state is set.
        dragListener.onItemAdded(item);
        invalidate();
    }

    private void stopDrag(boolean drop) {
        // State is cleared before any listener call, so a listener that lays out or redraws sees
        // no drag running.
        dragging = false;
        dragBitmap = null;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // The item is read before the field is cleared, so onItemRemoved still receives it.
        Object item = draggedItem;
        draggedItem = null;
        invalidate();
        if (dragListener != null) {
            dragListener.onItemRemoved(item);
            // Only a release reports a move. A cancel or a detach reports just the removal.
            if (drop) {
                dragListener.onRangeMoved(fromPosition, toPosition);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The picture is drawn after the children so it lies on top of them. Its x stays 0, and
        // only its height follows the finger.
        super.dispatchDraw(canvas);
        if (dragging && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, 0, lastY - dragOffsetY, dragPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending check keeps it from running after detach, and a running drag ends
        // as a cancel.
        removeCallbacks(checkForLongPress);
        if (dragging) {
            stopDrag(false);
        }
        super.onDetachedFromWindow();
    }
}
