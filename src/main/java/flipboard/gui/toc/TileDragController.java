package flipboard.gui.toc;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Tracks one tile drag within a page of a DynamicGridLayout pager and reorders that page's tiles
 * as the drag moves.
 */
public final class TileDragController {

	/** The tile that is being dragged. */
	View movingTile;

	/** The draggable representation of {@link #movingTile}. */
	View shadowTile;

	/** The latest touch position, relative to the current page. */
	int touchX, touchY;

	/** The position within the tile where the finger originally landed. */
	int grabOffsetX, grabOffsetY;

	/** The offset of the current page within the container, in pixels. */
	int startLeft, startTop;

	/** The width of the tile. */
	int tileWidth, tileHeight;

	/** The current position of the moving view in the tileOrder list. */
	int dragIndex;

	/** The page currently being dragged on. */
	int pageIndex;

	/** The current drag state of the tiles. */
	DynamicGridLayout$State dragState;

	/** A snapshot of the page's flip count when the drag began. */
	int pageVersion;

	/** The ViewGroup that holds the pages and the shadow tile. */
	ViewGroup container;

	/** The tiles of the current page, in drag order. */
	List<View> tileOrder;

	List<DynamicGridLayout> pages;

	TileDragController(ViewGroup container, List<DynamicGridLayout> pages, int pageIndex, DynamicGridLayout$State dragState) {
		this.container = container;
		this.pages = pages;
		this.pageIndex = pageIndex;
		this.dragState = (dragState != null) ? dragState : DynamicGridLayout$State.normal;
	}

	public boolean isDragging() {
		return (movingTile != null);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Masking with 0xff drops the pointer index bits, leaving only the action code.
		final int action = 0xff & event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			touchX = (int) event.getRawX();
			touchY = (int) event.getRawY();
			// Raw screen coordinates become page-relative by subtracting the page offset recorded
			// in startDrag.
			touchX -= startLeft;
			touchY -= startTop;
			if (movingTile != null) {
				DynamicGridLayout layout = pages.get(pageIndex);
				// If the page flipped since the drag began, offsets and tile order are stale and
				// are rebuilt without resetting the grab offset.
				if (pageVersion != layout.flipCount) {
					startDrag(false);
				}
				moveDragTile(touchX - grabOffsetX, touchY - grabOffsetY);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (movingTile != null) {
				final DynamicGridLayout layout = pages.get(pageIndex);
				if (pageVersion != layout.flipCount) {
					startDrag(false);
				}

				// The slot at dragIndex is the final resting place of the dropped tile.
				Rect rect = DynamicGridLayout.getCellRect(layout, dragIndex, null);
				Rect animateToRect = new Rect(rect);
				// The shadow lives in the container, so its target rect is moved into container
				// coordinates.
				animateToRect.offset(startLeft, startTop);
				if (shadowTile instanceof DraggableTile) {
					((DraggableTile) shadowTile).setDragState(DynamicGridLayout$State.editing, true);
				}
				movingTile.layout(rect.left, rect.top, rect.right, rect.bottom);
				((DraggableTile) movingTile).setDragState(DynamicGridLayout$State.editing, false);
				dragState = DynamicGridLayout$State.editing;
				FlipboardUtil.animateViewToRectWithCallback(shadowTile, animateToRect, DynamicGridLayout.getMinSize(),
					layout.itemOverhang, new Runnable() {
					@Override
					public void run() {
						// The real tile stays invisible until the shadow lands on it, so only one
						// copy shows.
						movingTile.setVisibility(View.VISIBLE);
						// Remove the shadow tile shortly after the animation ends.
						FlipboardManager.sharedInstance.postDelayedWithDelayFirst(30, new Runnable() {
							@Override
							public void run() {
								container.removeView(shadowTile);
							}
						});
					}
				});

				// The grid order is applied right away, while the shadow is still animating.
				layout.setGridOrder(tileOrder);
				if (container instanceof OrderChangeListener) {
					((OrderChangeListener) container).onOrderChanged();
				}
			}
			break;
		}
		return false;
	}

	/** Extends dest to include the bounds of {@link #shadowTile} plus the page's item overhang. Assumes {@link #isDragging()}. */
	private void unionDirtyRect(Rect dest) {
		final View view = shadowTile;
		final Rect overhang = pages.get(pageIndex).itemOverhang;
		dest.union(view.getLeft() - overhang.left, view.getTop() - overhang.top, view.getRight() + overhang.right,
			view.getBottom() + overhang.bottom);
	}

	/** Repositions {@link #shadowTile} and the dragged child view to (left, top) and moves the other tiles when it is over a drop target. pre-condition: {@link #isDragging()} */
	final void moveDragTile(int left, int top) {
		final DynamicGridLayout layout = pages.get(pageIndex);
		Rect dirtyRect = new Rect();
		// The dirty rect covers the shadow before and after the move, so both old and new areas
		// get redrawn.
		unionDirtyRect(dirtyRect);
		movingTile.layout(left, top, left + tileWidth, top + tileHeight);
		shadowTile.layout(startLeft + left, startTop + top, startLeft + left + tileWidth, startTop + top + tileHeight);
		unionDirtyRect(dirtyRect);
		container.invalidate(dirtyRect);

		// Swaps are decided by the dragged tile's center, not by the finger position.
		int centerX = left + tileWidth / 2;
		int centerY = top + tileHeight / 2;
		Rect otherRect = new Rect();
		// Walks from the last slot down and stops at the first slot holding the center.
		for (int i = tileOrder.size() - 1; i >= 0; --i) {
			View view = tileOrder.get(i);
			if (view instanceof DraggableTile) {
				DynamicGridLayout.getCellRect(layout, i, otherRect);
				if (otherRect.contains(centerX, centerY)) {
					// This is the tile that contains the center of the dragged tile.
					if (i != dragIndex && (((DraggableTile) view).isDropTarget())) {
						int oldIndex = dragIndex;
						int newIndex = i;
						int minIndex = Math.min(oldIndex, newIndex);
						// Removing then reinserting shifts every tile between the old and new
						// index by one slot.
						tileOrder.remove(oldIndex);
						dragIndex = newIndex;
						tileOrder.add(newIndex, movingTile);
						// Only slots from minIndex up can have changed, so earlier tiles are not
						// animated.
						for (int j = tileOrder.size() - 1; j >= minIndex; --j) {
							View junkView = tileOrder.get(j);
							if (junkView != movingTile) {
								FlipboardUtil.animateViewToRect(junkView, DynamicGridLayout.getCellRect(layout, j, null),
									DynamicGridLayout.getMinSize(), layout.itemOverhang);
							}
						}
					}
					break;
				}
			}
		}
	}

	/** Records the page offset and the tile order for dragging {@link #movingTile}. */
	final void startDrag(boolean touchControlsGrab) {
		// A negative page index means no page is current; the drag state is left unchanged.
		if (pageIndex < 0) {
			Log.mainLog.warn("Trying to access page -1, skipping");
			return;
		}
		DynamicGridLayout pageLayout = pages.get(pageIndex);
		final int nViews = pageLayout.getChildCount();
		// Touch is turned back into container coordinates before the offset is recomputed for this
		// page.
		touchX += startLeft;
		touchY += startTop;
		startTop = startLeft = 0;
		// Adds up child offsets from the page to the container; the page must sit inside the
		// container or the walk never ends.
		for (ViewParent parent = pageLayout; parent != container; parent = parent.getParent()) {
			View view = (View) parent;
			startLeft += view.getLeft();
			startTop += view.getTop();
		}
		touchX -= startLeft;
		touchY -= startTop;
		pageVersion = pageLayout.flipCount;

		// The order starts as child order and is then sorted by position; dragIndex is located
		// again after sorting so it points at movingTile.
		tileOrder = new ArrayList<>(nViews);
		for (int i = 0; i < nViews; ++i) {
			View view = pageLayout.getChildAt(i);
			tileOrder.add(view);
			if (view == movingTile) {
				if (touchControlsGrab) {
					grabOffsetX = touchX - view.getLeft();
					grabOffsetY = touchY - view.getTop();
				}
				dragIndex = i;
			}
		}
		// Sort by increasing top, then by increasing left.
		sortTiles(tileOrder);
		int sortedIndex = tileOrder.indexOf(movingTile);
		if (sortedIndex >= 0) {
			dragIndex = sortedIndex;
		}
	}

	final void updateTileStates(DynamicGridLayout$State movingState, DynamicGridLayout$State otherState) {
		for (DynamicGridLayout dynamicGridLayout : pages) {
			for (int i = dynamicGridLayout.getChildCount() - 1; i >= 0; --i) {
				View view = dynamicGridLayout.getChildAt(i);
				if (view instanceof DraggableTile) {
					DraggableTile tile = (DraggableTile) view;
					if (view == movingTile) {
						tile.setDragState(movingState, true);
					} else {
						tile.setDragState(otherState, true);
					}
				}
			}
		}
	}

	/**
	 * Orders rows top to bottom, then left to right within a row.
	 */
	final void sortTiles(List<View> list) {
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				View left = (View) lhs;
				View right = (View) rhs;
				int diff = left.getTop() - right.getTop();
				if (diff == 0) {
					diff = left.getLeft() - right.getLeft();
				}
				return diff;
			}
		});
	}

}
