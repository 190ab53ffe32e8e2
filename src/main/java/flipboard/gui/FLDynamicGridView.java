/*
 * Wraps DynamicGridView so that callers deal with a single delegate for taps and moves. It
 * remembers where each gesture went down. When the grid reports a drag start, the item under that
 * point becomes dragFrom and dragTo, and the adapter updates dragTo through onItemReordered as the
 * item travels. onTouchEvent detects the drag ending by comparing isDragging before and after the
 * parent handles the event. onDrop then turns grid positions into item positions by subtracting
 * one full row when a header is present.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * A dynamic grid whose items come from a DynamicAdapterDelegate, with an optional header row
 * (setHeaderView). A tap on an item goes to the delegate's removeItem; when a dragged item is
 * dropped the delegate hears onItemMoved(from, item, to, itemBefore), with positions among the
 * items (the header row not counted) and itemBefore the item now before it, or null at the top.
 */
public class FLDynamicGridView extends DynamicGridView implements AdapterView.OnItemClickListener {
    public DynamicAdapterDelegate delegate;
    /** Set through setNumColumns, which GridView also calls for the layout's numColumns. */
    public int numColumns;
    /** The adapter holding the items and the header row. */
    public HeaderGridAdapter headerInfo;

    /**
     * The caller's listener. The grid's own slot holds the internal listener set in the
     * constructor, which forwards to this one.
     */
    private OnDragListener dragListener;
    /**
     * INVALID_POSITION means no drag is being tracked.
     */
    private int dragFrom = INVALID_POSITION;
    private int dragTo;
    private float downX;
    private float downY;

    public FLDynamicGridView(Context context) {
        this(context, null);
    }

    public FLDynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes through super, because this class's setOnDragListener only stores the caller's
        // listener.
        super.setOnDragListener(new OnDragListener() {
            @Override
            public void onDragStarted() {
                // the grid lifts the item under the point where the finger went down
                dragFrom = dragTo = pointToPosition((int) downX, (int) downY);
                if (dragListener != null) {
                    dragListener.onDragStarted();
                }
            }
        });
        setOnItemClickListener(this);
    }

    @Override
    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Kept at 1 or more because getColumnWidthSafe and onDrop rely on it; GridView.AUTO_FIT
        // (-1) becomes 1.
        this.numColumns = numColumns > 0 ? numColumns : 1;
    }

    public void setViewAdapter(DynamicAdapterDelegate delegate) {
        this.delegate = delegate;
        // The adapter takes numColumns as it is at this moment, so the column count must be set
        // first. setItems and setHeaderView need this adapter to exist.
        headerInfo = new HeaderGridAdapter(this, getContext(), numColumns);
        setAdapter(headerInfo);
    }

    public void setItems(List<?> items) {
        headerInfo.set(items);
    }

    public void setHeaderView(View header) {
        HeaderGridAdapter.setHeader(headerInfo, header);
    }

    /**
     * The column width, also before the first layout, when it is worked out from the width.
     */
    public int getColumnWidthSafe() {
        int width = getColumnWidth();
        if (width <= 0) {
            // Before the first layout the width is 0, so the screen width stands in. For example,
            // a 1080 px screen with 16 px padding on each side and 3 columns gives (1080 - 32) / 3
            // = 349.
            int total = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            width = (total - getPaddingLeft() - getPaddingRight()) / numColumns;
        }
        return width;
    }

    /**
     * Called by the adapter each time the dragged item moves to another position.
     */
    void onItemReordered(int to) {
        dragTo = to;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // isDragging belongs to DynamicGridView. Reading it before super handles the event catches
        // the up or cancel that ends a drag.
        boolean wasDragging = isDragging;
        boolean handled = super.onTouchEvent(event);
        if (wasDragging && !isDragging) {
            onDrop();
        }
        return handled;
    }

    private void onDrop() {
        int from = dragFrom;
        // Reset before anything else, so one drag is never reported twice.
        dragFrom = INVALID_POSITION;
        if (from == INVALID_POSITION || delegate == null || headerInfo == null) {
            return;
        }
        // With a header, the first numColumns positions are the header row. With 3 columns,
        // dragging from 4 to 7 reports from 1, to 4, and itemBefore as the item at 6. A drop at 3
        // has nothing before it.
        int offset = HeaderGridAdapter.getHeader(headerInfo) != null ? numColumns : 0;
        Object item = headerInfo.getItem(dragTo);
        Object itemBefore = dragTo - 1 >= offset ? headerInfo.getItem(dragTo - 1) : null;
        delegate.onItemMoved(from - offset, item, dragTo - offset, itemBefore);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions the adapter reports as disabled are ignored.
        if (delegate != null && headerInfo.isEnabled(position)) {
            delegate.removeItem(headerInfo.getItem(position));
        }
    }
}
