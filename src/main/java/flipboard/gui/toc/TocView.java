package flipboard.gui.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pages of the table of contents. In editing mode the section tiles of every page can be
 * rearranged; the view is ready once its pages have been laid out.
 */
public class TocView extends FrameLayout {
    public boolean ready;
    private final List<TOCPage> pages = new ArrayList<TOCPage>();
    private boolean editing;

    public TocView(Context context) {
        super(context);
    }

    public TocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPage(TOCPage page) {
        page.setTocView(this);
        pages.add(page);
        addView(page);
    }

    public List<TOCPage> getPages() {
        return pages;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Switches every draggable tile of every page between rest and editing.
     */
    public void setEditing(boolean editing) {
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

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ready = !pages.isEmpty();
    }
}
