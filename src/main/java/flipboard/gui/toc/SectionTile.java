/*
 * A frame that holds the section's TocTile and a hidden remove icon at its top left. While
 * attached it observes its Section; on a new cover item or at the end of an update it reads
 * currentTocItem again and rebinds the TocTile. TocView drives it through setDragState and
 * createDragView. A click opens the section only when the tile is at rest and outside editing, and
 * a long click hands the tile to the TocView to start a drag. Hover enter and exit go to an
 * optional listener.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.samsung.spen.SPenHoverListener;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.ViewUtil;

/**
 * Tile of one section on a TOC page. It holds the TocTile that shows the section's cover item,
 * rebuilds it when the section picks a new cover or ends an update, takes part in dragging tiles
 * around the grid, reports pen hovers, and opens the section on a tap unless the TOC is being
 * edited; a long press picks it up to drag it.
 */
public class SectionTile extends FrameLayout implements DraggableTile, MessageListener<Section, Section$Message, Object>, View.OnClickListener, View.OnLongClickListener {
    public final Section section;
    /** The section's cover item shown by the tile. */
    FeedItem coverItem;
    protected TocTile tile;
    private final ImageView removeIcon;
    private DynamicGridLayout$State dragState = DynamicGridLayout$State.normal;
    private SPenHoverListener hoverListener;

    public SectionTile(Context context, Section section) {
        super(context);
        this.section = section;
        this.coverItem = section.currentTocItem;
        tile = createTileView(FlipboardApplication.instance.tablet);
        addView(tile);
        removeIcon = new ImageView(context);
        removeIcon.setImageResource(R.drawable.remove);
        removeIcon.setVisibility(View.GONE);
        // Added after the tile, so it draws over it.
        addView(removeIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    protected TocTile createTileView(boolean isTablet) {
        return new TocTile(this, -1, -1, isTablet);
    }

    public TocTile getCurrentTile() {
        return tile;
    }

    /** The page this tile is on, or null while it is not on one. */
    public TOCPage getPage() {
        return ViewUtil.findParentOfType(this, TOCPage.class);
    }

    boolean showsTitles() {
        // Titles are shown unless a subclass hides the header.
        return !isHeaderHidden();
    }

    protected boolean isHeaderHidden() {
        return false;
    }

    public boolean isEditable() {
        return true;
    }

    /** The tile's content changed; it is drawn again. */
    void onTileChanged(TocTile changed) {
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal on detach, so a detached tile gets no messages.
        section.addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        section.removeObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onMessage(Section sender, Section$Message message, Object data) {
        // All other messages are ignored.
        if (message == Section$Message.NEW_TOC_ITEM || message == Section$Message.END_UPDATE) {
            // Sections report from background threads; the tile is rebuilt on the UI thread.
            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    coverItem = section.currentTocItem;
                    tile.bindItem();
                }
            });
        }
    }

    @Override
    public void setDragState(DynamicGridLayout$State state, boolean animate) {
        dragState = state;
        // Dragging enlarges the tile by 10% and makes it 80% opaque; editing and normal keep full
        // size and opacity.
        float scale = state == DynamicGridLayout$State.dragging ? 1.1f : 1f;
        float alpha = state == DynamicGridLayout$State.dragging ? 0.8f : 1f;
        if (animate) {
            // The view animator starts by itself once set up, so no start call is needed.
            animate().scaleX(scale).scaleY(scale).alpha(alpha).setDuration(200);
        } else {
            setScaleX(scale);
            setScaleY(scale);
            setAlpha(alpha);
        }
        // The remove icon shows only while editing, and only on editable tiles.
        removeIcon.setVisibility(state == DynamicGridLayout$State.editing && isEditable() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isDropTarget() {
        return isEditable();
    }

    /**
     * With a placeholder, an empty framed cell to hold the tile's place in the grid; otherwise a
     * copy of the tile to move with the finger.
     */
    @Override
    public View createDragView(boolean showPlaceholder) {
        if (showPlaceholder) {
            View placeholder = new View(getContext());
            placeholder.setBackgroundResource(R.drawable.tile_border);
            return placeholder;
        }
        // The copy is a new tile of the same section, and it starts in the dragging look without
        // animation.
        SectionTile copy = new SectionTile(getContext(), section);
        copy.setDragState(DynamicGridLayout$State.dragging, false);
        return copy;
    }

    public void setSPenHoverListener(SPenHoverListener listener) {
        this.hoverListener = listener;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (hoverListener != null) {
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                hoverListener.onHoverEnter(this);
            } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                hoverListener.onHoverExit(this);
            }
        }
        // The event still goes on to the default handling.
        return super.onHoverEvent(event);
    }

    @Override
    public void onClick(View view) {
        TOCPage page = getPage();
        // A tap does nothing in any drag state or while the TOC is editing; a tile on no page, or
        // on a page without a TocView, opens the section.
        if (dragState == DynamicGridLayout$State.normal && (page == null || page.tocView == null || !page.tocView.isEditing())) {
            getContext().startActivity(section.createLaunchIntent(getContext(), null));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        TOCPage page = getPage();
        // False leaves the long click unconsumed when there is no page or TocView, or when the
        // drag cannot start.
        return page != null && page.tocView != null && page.tocView.startDrag(this);
    }
}
