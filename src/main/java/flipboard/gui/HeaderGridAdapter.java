/*
 * Grid adapter that can put a full-width header on the first row of a reorderable grid. When a
 * header is set, set() inserts one dummy item per column at the front. Position 0 renders the
 * header and the other first-row cells render invisible placeholders. A layout listener on the
 * header keeps the placeholders at the header's height, and those cells are disabled and not
 * reorderable. Real item views, view types and reorder permission come from the grid's delegate,
 * and indexes are shifted by the column count when a header exists.
 */
package flipboard.gui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public final class HeaderGridAdapter extends BaseDynamicGridAdapter implements View.OnLayoutChangeListener {
	final FLDynamicGridView gridView;

	List<?> items;
	View header;
	List<View> headerViews;

	public static View getHeader(HeaderGridAdapter headerGridAdapter) {
		return headerGridAdapter.header;
	}

	/**
	 * Moves the layout listener from any old header to the new one, then reapplies the stored
	 * items so the placeholder row is inserted; header must be non-null here.
	 */
	static void setHeader(HeaderGridAdapter adapter, View header) {
		if (adapter.header != null) {
			adapter.header.removeOnLayoutChangeListener(adapter);
		}
		adapter.header = header;
		header.addOnLayoutChangeListener(adapter);
		if (adapter.items != null) {
			adapter.set(adapter.items);
		}
	}

	HeaderGridAdapter(FLDynamicGridView gridView, Context context, int numColumns) {
		super(context, numColumns);
		this.gridView = gridView;
		// Holds the placeholder views currently attached to a window; HeaderPlaceholderView adds
		// and removes itself.
		headerViews = new ArrayList<View>(numColumns);
	}

	/**
	 * Runs whenever the header's layout changes and resizes every attached placeholder to the new
	 * header height.
	 */
	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (header != null) {
			for (View childView : headerViews) {
				adjustHeight(childView);
			}
		}
	}

	/**
	 * A minimum height equal to the header's makes the placeholder cells match the header row;
	 * below Jelly Bean a layout pass is also requested explicitly.
	 */
	private void adjustHeight(View childView) {
		childView.setMinimumHeight(header.getHeight());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			childView.requestLayout();
		}
	}

	@Override
	public void set(List<?> items) {
		// Items are kept so that setHeader can rebuild the list with the placeholder row.
		this.items = items;
		super.set(items);
		if (header != null) {
			// Adds numColumns dummies at the front; e.g. 3 columns and 5 items give 8 entries,
			// with positions 0 to 2 forming the header row.
			for (int i = 0; i < gridView.numColumns; i++) {
				addFirst(new Object());
			}
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return this.header == null;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disables only the header row; without a header every position is enabled.
		return this.header == null || position >= gridView.numColumns;
	}

	@Override
	public boolean canReorder(int position) {
		// Only enabled positions whose item the delegate reports as its own can be dragged, so
		// dummy entries never move.
		return isEnabled(position) && gridView.delegate != null && gridView.delegate.containsItem(getItem(position));
	}

	@Override
	public void reorderItems(int from, int to) {
		super.reorderItems(from, to);
		// Tells the grid the destination position after the base adapter has moved the item.
		gridView.onItemReordered(to);
	}

	@Override
	public int getItemViewType(int position) {
		if (header != null) {
			if (position == 0) {
				return IMAGE_TYPE_HEADER;
			} else if (position < gridView.numColumns) {
				return IMAGE_TYPE_HEADER_PLACEHOLDER;
			}
		}
		// Real items take their view type from the delegate's getItemPosition; with no delegate
		// every item is type 0.
		return gridView.delegate == null ? 0 : gridView.delegate.getItemPosition(getItem(position));
	}

	private final static int IMAGE_TYPE_HEADER = -2;
	private final static int IMAGE_TYPE_HEADER_PLACEHOLDER = -3;

	@Override
	public int getViewTypeCount() {
		// Adds two to the delegate's count so the header and placeholder types are also counted.
		return (gridView.delegate == null ? 0 : gridView.delegate.getCount()) + 2; // 2 == the header and the header placeholders that fill up the top of the grid
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		switch (getItemViewType(position)) {
		case IMAGE_TYPE_HEADER_PLACEHOLDER:
			if (view == null) {
				// New placeholders get a back-reference to this adapter so they can register in
				// headerViews when attached.
				view = new HeaderPlaceholderView(this, context);
			}
			adjustHeight(view);
			break;
		case IMAGE_TYPE_HEADER:
			// take up all available width
			int width = gridView.getMeasuredWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight();
			if (header.getLayoutParams() != null) {
				// Keeps any height already set on the header; otherwise it wraps content, and in
				// both cases the view type is tagged as the header type.
				header.setLayoutParams(new AbsListView.LayoutParams(width, header.getLayoutParams().height, IMAGE_TYPE_HEADER));
			} else {
				header.setLayoutParams(new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT, IMAGE_TYPE_HEADER));
			}
			view = header;
			break;
		default:
			// Removes the header row from the index; e.g. with 3 columns, position 4 maps to
			// delegate item 1.
			int itemPosition = (header != null) ? position - gridView.numColumns : position;
			view = gridView.delegate.getItemView(itemPosition, getItem(position), convertView, parent);
			break;
		}

		return view;
	}
}
