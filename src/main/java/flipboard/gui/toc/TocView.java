/*
 * A frame that wraps a FlipContainer whose flippable views are the TOCPages in the pages list.
 * setSections reuses existing SectionTiles by section and fills the pages in order. A long click
 * on a tile calls startDrag, which builds a TileDragController over the grids of all pages. From
 * then on, dispatchTouchEvent sends every event to that controller until the finger lifts. When
 * the controller reports a drop, onOrderChanged reads the new tile order and moves the section in
 * the current user's list.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.flipping.FlipContainer;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the pages of the table of contents, each a flippable page of its FlipContainer, and deals
 * the user's sections out over them. A long press on a tile starts editing, in which the section
 * tiles can be dragged to a new place; the view is ready once its pages have been laid out.
 */
public class TocView extends FrameLayout implements OrderChangeListener {
    /**
     * Set on every layout pass; true once any page exists.
     */
    public boolean ready;
    public final FlipContainer flipContainer;
    private final List<TOCPage> pages = new ArrayList<TOCPage>();
    private boolean editing;
    private TileDragController dragController;
    /**
     * Raw screen coordinates of the last press, kept for startDrag because a long click carries no
     * position.
     */
    private int downX;
    private int downY;

    public TocView(Context context) {
        this(context, null);
    }

    public TocView(Context context, AttributeSet attrs) {
        super(context, attrs);
        flipContainer = new FlipContainer(context);
        addView(flipContainer);
    }

    /**
     * Adds a page after the others; it holds as many sections as its grid has cells, less the two
     * that the cover story takes on a cover page, which holds the cover stories section too.
     */
    public void addPage(TOCPage page) {
        page.setTocView(this);
        page.setMaxTiles(page.gridLayout.rows * page.gridLayout.columns - (page.gridLayout.coverStoryPage ? 1 : 0));
        pages.add(page);
        flipContainer.addFlippableView(-1, page, null);
    }

    public List<TOCPage> getPages() {
        return pages;
    }

    /**
     * Deals the sections out over the pages, maxTiles to a page, adding and removing pages as
     * needed; the last page ends with the more tile. Tiles move between pages rather than being
     * made again.
     */
    public void setSections(List<Section> sections) {
        // Every tile now on any page, keyed by its section; whatever is still in the map after the
        // dealing is removed from its grid.
        Map<Section, SectionTile> tiles = new HashMap<Section, SectionTile>();
        for (TOCPage page : pages) {
            for (int i = page.gridLayout.getChildCount() - 1; i >= 0; i--) {
                View child = page.gridLayout.getChildAt(i);
                if (child instanceof SectionTile) {
                    tiles.put(((SectionTile) child).section, (SectionTile) child);
                }
            }
        }
        int start = 0;
        // Loops until a page comes out last; a page is inflated whenever the list runs out.
        for (int i = 0; ; i++) {
            if (i == pages.size()) {
                addPage((TOCPage) View.inflate(getContext(), R.layout.toc_page, null));
            }
            TOCPage page = pages.get(i);
            // With 20 sections and 9 per page, the pages take 9, 9 and 2.
            int count = Math.min(page.maxTiles, sections.size() - start);
            // the last page keeps a cell for the more tile
            boolean last = sections.size() - start < page.maxTiles;
            page.setSections(new ArrayList<Section>(sections.subList(start, start + count)), tiles);
            page.setLast(last);
            start += count;
            if (last) {
                // Pages after the last are dropped from both the list and the container.
                while (pages.size() > i + 1) {
                    flipContainer.removeFlippableView(pages.remove(pages.size() - 1));
                }
                break;
            }
        }
        for (SectionTile unused : tiles.values()) {
            ((DynamicGridLayout) unused.getParent()).removeView(unused);
        }
        for (int i = 0; i < pages.size(); i++) {
            // Numbers start at 1: the third of four pages gets 3 and 4.
            pages.get(i).setPageNumbers(i + 1, pages.size());
        }
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Switches every draggable tile of every page between rest and editing.
     */
    public void setEditing(boolean editing) {
        // Applies to any DraggableTile, not only SectionTiles, and always animates.
        this.editing = editing;
        for (TOCPage page : pages) {
            for (int i = page.gridLayout.getChildCount() - 1; i >= 0; i--) {
                View child = page.gridLayout.getChildAt(i);
                if (child instanceof DraggableTile) {
                    ((DraggableTile) child).setDragState(editing ? DynamicGridLayout$State.editing : DynamicGridLayout$State.normal, true);
                }
            }
        }
    }

    /**
     * Starts editing and picks the tile up where the finger went down; its copy then follows the
     * finger over this view until it is dropped into a cell.
     */
    boolean startDrag(SectionTile tile) {
        TOCPage page = tile.getPage();
        // Only one drag runs at a time, and tiles that are not editable or not on a page cannot be
        // picked up.
        if (!tile.isEditable() || page == null || dragController != null) {
            return false;
        }
        setEditing(true);
        List<DynamicGridLayout> grids = new ArrayList<DynamicGridLayout>();
        for (TOCPage p : pages) {
            grids.add(p.gridLayout);
        }
        // The controller spans all grids so the tile can move between pages, starting from the
        // index of the tile's page.
        TileDragController controller = new TileDragController(this, grids, pages.indexOf(page), DynamicGridLayout$State.editing);
        controller.movingTile = tile;
        controller.tileWidth = tile.getWidth();
        controller.tileHeight = tile.getHeight();
        controller.touchX = downX;
        controller.touchY = downY;
        controller.startDrag(true);
        // The copy is added to this view, not to a page, so it can float over all pages; it stays
        // invisible here.
        controller.shadowTile = tile.createDragView(false);
        controller.shadowTile.setVisibility(View.INVISIBLE);
        addView(controller.shadowTile, new LayoutParams(controller.tileWidth, controller.tileHeight));
        // Placed at the press point less the controller's grab offset, so the copy stays under the
        // finger where it was grabbed.
        controller.moveDragTile(controller.touchX - controller.grabOffsetX, controller.touchY - controller.grabOffsetY);
        FlipboardManager.sharedInstance.post(new StartDragTask(controller, tile));
        dragController = controller;
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded for every press, also during a drag.
            downX = (int) event.getRawX();
            downY = (int) event.getRawY();
        }
        if (dragController == null) {
            return super.dispatchTouchEvent(event);
        }
        // During a drag every event goes to the controller and none to the pages, and each one is
        // consumed.
        dragController.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // The drag ends with the gesture.
            dragController = null;
            // the pages' own touch handling, begun with the press, ends here
            MotionEvent cancel = MotionEvent.obtain(event);
            // A copy is changed, so the event the controller saw is left as it was; the copy is
            // recycled after use.
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        return true;
    }

    /**
     * A dropped tile moves its section to the place the tile took among the tiles of all pages.
     */
    @Override
    public void onOrderChanged() {
        // Reads the controller's moving tile, so this must run while dragController is set, before
        // the up event clears it.
        Section moved = ((SectionTile) dragController.movingTile).section;
        List<Section> order = new ArrayList<Section>();
        for (TOCPage page : pages) {
            // A cover story page counts its first section ahead of its grid tiles.
            if (page instanceof TOCCoverStoryPageTablet) {
                order.add(page.sections.get(0));
            }
            for (int i = 0; i < page.gridLayout.getChildCount(); i++) {
                View child = page.gridLayout.getChildAt(i);
                if (child instanceof SectionTile) {
                    order.add(((SectionTile) child).section);
                }
            }
        }
        User user = FlipboardManager.sharedInstance.currentUser;
        int from = user.sections.indexOf(moved);
        // The index in the combined order is used as the index in the user's list, so the two must
        // hold the same sections in the same order apart from the move; a move from 2 to 5 calls
        // moveSection(2, 5, false).
        int to = order.indexOf(moved);
        // Nothing is moved when the tile was dropped back in its own place.
        if (from != to) {
            user.moveSection(from, to, false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ready = !pages.isEmpty();
    }
}
