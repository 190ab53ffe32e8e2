package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base ViewGroup whose children always use MarginLayoutParams; the static layout helpers cast to
 * that type without checking.
 */
public abstract class FLViewGroup extends ViewGroup {

    public FLViewGroup(Context context) {
        super(context);
    }

    public FLViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FLViewGroup(Context context, AttributeSet attrs, int defStyleAttr,
                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the parent in both directions.
        return new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT,
                MarginLayoutParams.MATCH_PARENT);
    }

    /**
     * Measures a child with its margins. Null and gone children are skipped.
     *
     * @param child                  The child to measure
     * @param parentWidthMeasureSpec The width requirements for this view
     * @param widthUsed              Extra space that has been used up by the parent
     *                               horizontally (possibly by other children of the parent)
     * @param parentHeightMeasureSpec The height requirements for this view
     * @param heightUsed             Extra space that has been used up by the parent
     *                               vertically (possibly by other children of the parent)
     */
    @Override
    public void measureChildWithMargins(View child, int parentWidthMeasureSpec,
                                        int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        if (child != null && child.getVisibility() != GONE) {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                    parentHeightMeasureSpec, heightUsed);
        }
    }

    /**
     * Measure a child with its margins, with no space used up yet.
     */
    public final void measureChildView(View child, int widthMeasureSpec, int heightMeasureSpec) {
        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
    }

    /**
     * Get the width of a view including its margins.
     */
    public static int getOuterWidth(View child) {
        if (child != null && child.getVisibility() != GONE) {
            // The cast works only for children laid out by a parent that makes MarginLayoutParams.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            width += lp.leftMargin;
            width += lp.rightMargin;
            return width;
        } else {
            return 0;
        }
    }

    /**
     * Get the height of a view including its margins
     */
    public static int getOuterHeight(View child) {
        if (child != null && child.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int height = child.getMeasuredHeight();
            height += lp.topMargin;
            height += lp.bottomMargin;
            return height;
        } else {
            return 0;
        }
    }

    /**
     * Get the combined height of an array of views including their margins.
     */
    public static int getTotalOuterHeight(View... views) {
        int h = 0;
        for (View child : views) {
            h += getOuterHeight(child);
        }
        return h;
    }

    /**
     * Position a view, specifying the left edge and vertical CENTER using the views measure specs
     */
    public static int layoutHorizontalCenter(View child, int left, int top, int bottom) {
        if (child != null && child.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Centres the child inside the margins; bottom - top = 100, height 40 and margins 10
            // and 0 give childTop = top + 25 + 10.
            int childTop = top + (((bottom - top) - lp.topMargin - height - lp.bottomMargin) / 2) +
                    lp.topMargin;
            child.layout(left + lp.leftMargin, childTop, left + lp.leftMargin + width,
                    childTop + height);
            return lp.leftMargin + width + lp.rightMargin;
        } else {
            return 0;
        }
    }

    /**
     * Position a view specifying the TOP and the horizontal gravity
     */
    public static int layoutVerticalTop(View child, int top, int left, int right, int gravity) {
        if (child != null && child.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int childLeft = horizontalOffset(lp, width, left, right, gravity);
            int childTop = top + lp.topMargin;
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
            // Returns the full vertical space used including margins, so callers can advance top
            // by it.
            return lp.topMargin + height + lp.bottomMargin;
        } else {
            return 0;
        }
    }

    /**
     * Position a view specifying the BOTTOM and the horizontal gravity
     */
    public static int layoutVerticalBottom(View child, int bottom, int left, int right, int gravity) {
        if (child != null && child.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int childLeft = horizontalOffset(lp, width, left, right, gravity);
            int childBottom = bottom - lp.bottomMargin;
            child.layout(childLeft, childBottom - height, childLeft + width, childBottom);
            // Returns the same total as layoutVerticalTop, so callers can move bottom up by it.
            return lp.topMargin + height + lp.bottomMargin;
        } else {
            return 0;
        }
    }

    private static int horizontalOffset(MarginLayoutParams lp, int width, int left, int right,
                                        int gravity) {
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            // Any horizontal gravity other than LEFT or RIGHT, including none, centres within the
            // margins; START and END are not mapped.
            default:
                return left + (((right - left) - lp.leftMargin - width - lp.rightMargin) / 2) +
                        lp.leftMargin;
            case Gravity.LEFT:
                return left + lp.leftMargin;
            case Gravity.RIGHT:
                return right - lp.rightMargin - width;
        }
    }
}
