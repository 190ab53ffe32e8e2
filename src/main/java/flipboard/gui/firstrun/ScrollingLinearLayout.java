/*
 * onMeasure records the size offered by the parent in width and height, then lets the rows measure
 * at their natural height. The measured height is the larger of the offered space and the rows'
 * total. Example: 800 px offered and rows totalling 1200 px give a view 800 px high in space and
 * 1200 px tall.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical list of topic rows of the first-run cover that may grow taller than the space it is
 * given, so that it can be scrolled through that space. width and height keep the size of that
 * visible space.
 */
public class ScrollingLinearLayout extends LinearLayout {
    int width;
    int height;

    public ScrollingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // The rows are measured without a height limit; the view is at least as tall as its space.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(width, Math.max(height, getMeasuredHeight()));
    }
}
