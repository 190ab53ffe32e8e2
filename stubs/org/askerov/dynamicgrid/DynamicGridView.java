// Stand-in for askerov DynamicGrid's DynamicGridView: a GridView whose items can be reordered by
// dragging. A long press on an item its adapter (a BaseDynamicGridAdapter) lets move lifts it; the lifted item follows
// the finger, the items it passes over make room (the adapter reorders them), the grid scrolls
// when the finger nears its top or bottom edge, and lifting the finger drops it. The drag listener
// hears when a drag starts; isDragging says whether one is going on. Touch listeners set on the
// grid still see every event of a drag.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {
    /** Whether an item is being dragged. */
    public boolean isDragging;

    private OnDragListener onDragListener;
    private int dragPosition = INVALID_POSITION;
    private Bitmap hoverBitmap;
    private View hiddenCell;
    private final Paint hoverPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float hoverOffsetX;
    private float hoverOffsetY;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private final int touchSlop;
    private final int edgeSize;

    /**
     * A long press starts a drag by itself in this stub, unlike the library's grid, where the app
     * must first call startEditMode before items can be dragged.
     */
    private final Runnable checkForLongPress = new Runnable() {
        @Override
        public void run() {
            startDrag(pointToPosition((int) downX, (int) downY));
        }
    };

    /** While the finger stays near the top or bottom edge during a drag, the grid scrolls a step a frame. */
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            autoScrolling = false;
            int step = autoScrollStep();
            if (isDragging && step != 0) {
                scrollListBy(step);
                moveDraggedItem();
                invalidate();
                autoScrolling = true;
                postOnAnimation(this);
            }
        }
    };
    private boolean autoScrolling;

    public DynamicGridView(Context context) {
        this(context, null);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        hoverPaint.setAlpha(220);
    }

    /**
     * The listener here hears only that a drag started, with no position, unlike the library's
     * OnDragListener, whose onDragStarted takes the dragged position and whose
     * onDragPositionsChanged reports each move.
     */
    public void setOnDragListener(OnDragListener listener) {
        onDragListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                removeCallbacks(checkForLongPress);
                postDelayed(checkForLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = event.getX();
                lastY = event.getY();
                if (!isDragging && Math.hypot(lastX - downX, lastY - downY) > touchSlop) {
                    removeCallbacks(checkForLongPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                removeCallbacks(checkForLongPress);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isDragging || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastX = event.getX();
                lastY = event.getY();
                moveDraggedItem();
                invalidate();
                if (!autoScrolling && autoScrollStep() != 0) {
                    autoScrolling = true;
                    postOnAnimation(autoScroll);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private int autoScrollStep() {
        if (lastY < edgeSize && canScrollVertically(-1)) {
            return -edgeSize / 4;
        } else if (lastY > getHeight() - edgeSize && canScrollVertically(1)) {
            return edgeSize / 4;
        }
        return 0;
    }

    private BaseDynamicGridAdapter dynamicAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof BaseDynamicGridAdapter ? (BaseDynamicGridAdapter) adapter : null;
    }

    private void startDrag(int position) {
        BaseDynamicGridAdapter adapter = dynamicAdapter();
        if (isDragging || adapter == null || position == INVALID_POSITION || !adapter.canReorder(position)) {
            return;
        }
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null || cell.getWidth() == 0 || cell.getHeight() == 0) {
            return;
        }
        hoverBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(hoverBitmap));
        hoverOffsetX = lastX - cell.getLeft();
        hoverOffsetY = lastY - cell.getTop();
        dragPosition = position;
        isDragging = true;

        // the grid's own scrolling and clicking stop here; the drag takes the touch from now on
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, lastX, lastY, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // heard before the cell is emptied, so a listener can still find the lifted item at its place
        if (onDragListener != null) {
            onDragListener.onDragStarted();
        }
        updateCellVisibility();
        invalidate();
    }

    /** Moves the dragged item to the position under the finger, if it may go there. */
    private void moveDraggedItem() {
        BaseDynamicGridAdapter adapter = dynamicAdapter();
        int target = pointToPosition((int) lastX, (int) lastY);
        if (adapter != null && target != INVALID_POSITION && target != dragPosition && adapter.canReorder(target)) {
            int from = dragPosition;
            dragPosition = target;
            adapter.reorderItems(from, target);
        }
    }

    private void stopDrag() {
        isDragging = false;
        dragPosition = INVALID_POSITION;
        hoverBitmap = null;
        removeCallbacks(autoScroll);
        autoScrolling = false;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        updateCellVisibility();
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        updateCellVisibility();
    }

    /** The dragged item's cell stays empty while its picture follows the finger. */
    private void updateCellVisibility() {
        View dragged = isDragging ? getChildAt(dragPosition - getFirstVisiblePosition()) : null;
        if (hiddenCell != null && hiddenCell != dragged) {
            hiddenCell.setVisibility(VISIBLE);
            hiddenCell = null;
        }
        if (dragged != null && hiddenCell == null) {
            dragged.setVisibility(INVISIBLE);
            hiddenCell = dragged;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isDragging && hoverBitmap != null) {
            canvas.drawBitmap(hoverBitmap, lastX - hoverOffsetX, lastY - hoverOffsetY, hoverPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(checkForLongPress);
        if (isDragging) {
            stopDrag();
        }
        super.onDetachedFromWindow();
    }

    /** Stand-in for askerov DynamicGrid's OnDragListener. */
    public interface OnDragListener {
        /** The user started dragging an item. */
        void onDragStarted();
    }
}
