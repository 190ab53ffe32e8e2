/*
 * Lays out equally sized children in a grid of rows by columns, filling each row left to right in
 * child order. onMeasure derives the cell size from the measured size, padding and gaps and
 * measures every child exactly to one cell; getCellRect and onLayout read that size, so both need
 * a measure pass first. At the end of each layout pass with children, the current children are
 * saved in flippingViews, and on the next pass those views animate to their new cells when the
 * container is flagged flippable. In cover-story mode the first two cells are left for the cover
 * story, and addView keeps a trailing TextureEntry last.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ContainerView;
import flipboard.gui.flipping.FlipContainer;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DynamicGridLayout extends ContainerView {
    public static final Log log = Log.getLog("test");

    /**
     * Defaults of 3 rows by 2 columns hold until setGridSize; gaps are in pixels.
     */
    int rows = 3;
    int columns = 2;
    int horizontalGap = 5;
    int verticalGap = 5;

    /**
     * Set in onMeasure and read by onLayout and getCellRect.
     */
    int cellWidth;
    int cellHeight;

    private static final Rect EMPTY_RECT = new Rect();

    /**
     * Never null once setItemOverhang has run; passed to the flip animation.
     */
    Rect itemOverhang;

    boolean coverStoryPage;

    /**
     * Returns the bounds of the cell at the given index, filling rect when it is not null.
     */
    static Rect getCellRect(DynamicGridLayout layout, int index, Rect rect) {
        // the first two cells are taken by the cover story
        if (layout.coverStoryPage) {
            // Shift past the cover story: with 3 columns, index 0 becomes 2 (row 0, column 2) and
            // index 1 becomes 3 (row 1, column 0).
            index += 2;
        }
        // Example: with 2 columns, cellWidth 100, gap 5 and left padding 10, index 3 is column 1,
        // row 1, so left = 1 * 105 + 10 = 115.
        int col = index % layout.columns;
        int row = index / layout.columns;
        // A supplied rect is filled in place; a new one is made only for null.
        if (rect == null) {
            rect = new Rect();
        }
        int paddingLeft = layout.getPaddingLeft();
        rect.left = col * (layout.cellWidth + layout.horizontalGap) + paddingLeft;
        rect.top = layout.getPaddingTop() + row * (layout.cellHeight + layout.verticalGap);
        rect.right = rect.left + layout.cellWidth;
        rect.bottom = rect.top + layout.cellHeight;
        return rect;
    }

    public DynamicGridLayout(Context context) {
        super(context);
        setClipChildren(false);
    }

    public DynamicGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        Drawable removeIcon = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.remove, null);
        int w = removeIcon.getIntrinsicWidth();
        int h = removeIcon.getIntrinsicHeight();
        // The overhang comes from the remove icon: a 40x40 icon gives left and top 50, right and
        // bottom 30.
        setItemOverhang(new Rect(w/2 + 30, h/2 + 30, 30, 30));
    }

    public final void setGridSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public void setIsCoverStoryPage(boolean isCoverStoryPage) {
        coverStoryPage = isCoverStoryPage;
    }

    public void setItemOverhang(Rect itemOverhang) {
        if (itemOverhang == null) {
            // Null maps to the shared empty rect, so the field never holds null.
            this.itemOverhang = EMPTY_RECT;
        } else {
            this.itemOverhang = itemOverhang;
        }
    }

    protected static int getMinSize() {
        return 350;
    }

    /**
     * Brings the given views to the front, in list order.
     */
    public void setGridOrder(List<View> items) {
        // Each call lifts a view above all others, so the last view in the list ends on top.
        for (View item : items) {
            item.bringToFront();
        }
    }

    /**
     * flipCount counts finished layout passes; flippingViews holds the children present at the end
     * of the last one.
     */
    int flipCount = 0;
    final Set<View> flippingViews = new HashSet<View>();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        cellWidth = (w - getPaddingLeft() - getPaddingRight() - horizontalGap * (columns - 2)) / columns;
        // Example: height 1000, no padding, gap 5, 3 rows gives (1000 - 10) / 3 = 330.
        cellHeight = (h - getPaddingTop() - getPaddingBottom() - verticalGap * (rows - 1)) / rows;

        int cWidth = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int cHeight = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);

        // Every child gets an exact one-cell spec, whatever its own wishes.
        for (int i = getChildCount(); --i >= 0;) {
            View child = getChildAt(i);
            child.measure(cWidth, cHeight);
        }
        // The grid always takes the full sizes from the specs.
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            int cw = cellWidth;
            int ch = cellHeight;

            int index = 0;
            int y = getPaddingTop();
            // The row loop has no bound; it ends only through the return when the children run
            // out, so children past rows times columns go below the last row.
            for (int row = 0; ; row++) {
                int x = getPaddingLeft();
                // on the cover story page, leave the first two cells of the top row free
                int startingCol = 0;
                // The two-cell skip in the top row applies only on tablets in cover-story mode.
                if (coverStoryPage && row == 0 && FlipboardApplication.instance.tablet) {
                    x += (horizontalGap + cw) * 2;
                    startingCol = 2;
                }
                for (int col = startingCol; col < columns; col++) {
                    if (index < getChildCount()) {
                        View child = getChildAt(index++);
                        // Views present at the end of the previous pass animate to their new cell;
                        // views added since then are placed at once.
                        if (flippingViews.contains(child) && FlipContainer.isFlippableFlagged(this)) {
                            FlipboardUtil.animateViewToRect(child, new Rect(x, y, x + cw, y + ch), 350, itemOverhang);
                        } else {
                            child.layout(x, y, x + cw, y + ch);
                        }
                        x += horizontalGap + cw;
                    } else {
                        // Children exhausted: count the pass and save the current children for the
                        // next pass's animation check.
                        flipCount++;
                        flippingViews.clear();
                        for (int i = getChildCount(); --i >= 0;) {
                            flippingViews.add(getChildAt(i));
                        }
                        return;
                    }
                }
                y += verticalGap + ch;
            }
        }
    }

    @Override
    public void addView(View child, int index) {
        // Keep a trailing TextureEntry view on top.
        int childCount = getChildCount();
        if (index < 0) {
            // A negative index means append.
            index = childCount;
        }
        // Example: with children A, B and a TextureEntry, appending C inserts it at 2, giving A,
        // B, C, TextureEntry.
        if (index == childCount && childCount > 0 && getChildAt(childCount-1) instanceof TextureEntry) {
            index--;
        }
        super.addView(child, index);
    }
}
