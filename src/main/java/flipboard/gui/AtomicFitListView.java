/*
 * Lays its children out on one row and shows only the leading run of them that fits the width.
 * onMeasure walks the children in order, stops at the first one that would overflow, and stores
 * how many fit and their combined width. onLayout reads both fields, so it depends on a measure
 * pass having run first. Every child's layout params must be MarginLayoutParams, because both
 * passes cast to that type.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.util.FlipboardUtil;

/**
 * A List where each child is on same line or not shown
 */
public class AtomicFitListView extends ViewGroup {

    /**
     * Set in onMeasure and read by onLayout as the number of leading children to place; children
     * at or past this index are never laid out.
     */
    protected int visibleCount = 0;
    protected int contentWidth = 0;

    public AtomicFitListView(Context context) {
        super(context);
    }

    public AtomicFitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        visibleCount = getChildCount();

        int myHeight = 0;
        int myWidth = 0;
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = getChildAt(i);
            // The width already used is passed as consumed space, so each child is offered only
            // what is left of the row.
            measureChildWithMargins(child, widthMeasureSpec, myWidth, heightMeasureSpec, 0);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            myWidth += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;

            if (myWidth + getPaddingLeft() + getPaddingRight() <= parentWidth) {
                myHeight = Math.max(myHeight, lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin);
            } else {
                // Example: parent width 300, padding 10 on each side, three 100-wide children with
                // no margins. After two children, 200 + 20 fits. The third makes 320, so
                // visibleCount becomes 2, its width is taken back out, and the view measures 220
                // wide. Children after the cut are not measured at all.
                visibleCount = i;
                myWidth -= lp.rightMargin + lp.leftMargin + child.getMeasuredWidth();
                break;
            }
        }

        contentWidth = myWidth;
        setMeasuredDimension(myWidth + getPaddingLeft() + getPaddingRight(), myHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        if(FlipboardUtil.isArabicLayoutSupported()){
            // For right-to-left layout the row starts at the width minus the right padding minus
            // the content width, so its last child ends at the right padding.
            paddingLeft = getWidth() - getPaddingRight() - contentWidth;
        }
        
        // layout cells in a row
        for (int i = 0; i < visibleCount; i++) {
            View child = getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            child.layout(lp.leftMargin + paddingLeft, lp.topMargin + paddingTop, lp.leftMargin + paddingLeft + child.getMeasuredWidth(), lp.topMargin
                    + paddingTop + child.getMeasuredHeight());
            paddingLeft += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
        }
    }

}
