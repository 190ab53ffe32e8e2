/*
 * Lays out a header row of a title, which is either text or an image, plus an optional drop arrow,
 * each centered vertically. onFinishInflate has to find the three children before any measure
 * pass. onMeasure measures the arrow first and gives the title the width left over. When text is
 * too wide, it passes a scaled value to the title's setMargins and measures again at most that
 * width. onLayout puts the title at the start edge. In left-to-right layouts the arrow follows the
 * title; in right-to-left ones it sits at the left padding.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.util.FlipboardUtil;

public class SectionTitleView extends ViewGroup {

    private View titleView;
    private View titleImageView;
    private View dropArrowView;
    /**
     * Lower bound in pixels for the value passed to the title's setMargins when the title must be
     * squeezed.
     */
    private final int minTitleHeight;

    public SectionTitleView(Context context) {
        this(context, null);
    }

    public SectionTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minTitleHeight = getResources().getDimensionPixelSize(R.dimen.header_title_minimum);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.header_title);
        titleImageView = findViewById(R.id.header_title_image);
        dropArrowView = findViewById(R.id.header_drop_arrow);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int myWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Vertical padding is taken out of the child height; if the result is negative, the clamp
        // below turns it into 0.
        int myHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();
        int bestWidth = 0;
        int bestHeight = 0;

        int desiredChildHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, myHeight), MeasureSpec.AT_MOST);

        // The arrow is measured before the title so that its width is reserved from what the title
        // may use.
        if (dropArrowView.getVisibility() != GONE) {
            dropArrowView.measure(widthMeasureSpec, desiredChildHeightSpec);
        }

        bestWidth = getPaddingLeft() + getPaddingRight() + dropArrowView.getMeasuredWidth();
        bestHeight = dropArrowView.getMeasuredHeight();
        if (titleView.getVisibility() == View.VISIBLE) {
            // Mode 0 is UNSPECIFIED, so this first pass finds the title's natural width.
            titleView.measure(MeasureSpec.makeMeasureSpec(0, 0), desiredChildHeightSpec);
            if (titleView.getMeasuredWidth() > myWidth - bestWidth) {
                int measureAtMost = myWidth - bestWidth;
                TextDisplay textView = (TextDisplay) titleView;
                // Example: text size 20, 150 px left over and a natural width of 300 give
                // 20*150/300 = 10, which is raised to minTitleHeight if that is larger.
                int textViewPadding = Math.max((int) ((double) textView.getTextSize() * measureAtMost / titleView.getMeasuredWidth()), minTitleHeight);
                textView.setMargins(0, textViewPadding);
                titleView.measure(MeasureSpec.makeMeasureSpec(measureAtMost, MeasureSpec.AT_MOST), desiredChildHeightSpec);
            }
            bestWidth += titleView.getMeasuredWidth();
        } else {
            titleImageView.measure(MeasureSpec.makeMeasureSpec(myWidth - bestWidth, MeasureSpec.AT_MOST), desiredChildHeightSpec);
            bestWidth += titleImageView.getMeasuredWidth();
        }
        // In each dimension an EXACTLY spec wins over the content size. Otherwise the height is
        // the arrow's height alone, not the title's.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ?
                myWidth : bestWidth, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ?
                myHeight : bestHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int myLeft = getPaddingLeft();
        int myRight = right - left - getPaddingRight();
        int myHeight = bottom - top;
        if (titleView.getVisibility() == View.VISIBLE) {
            // Each child is centered in the full height, with padding ignored. For example, a 40
            // px row and a 24 px title put the title's top at 8.
            int titleViewTop = (myHeight - titleView.getMeasuredHeight()) / 2;
            if (FlipboardUtil.isRtl()) {
                titleView.layout(myRight - titleView.getMeasuredWidth(), titleViewTop, myRight, titleViewTop + titleView.getMeasuredHeight());
                myRight -= titleView.getMeasuredWidth();
            } else {
                titleView.layout(myLeft, titleViewTop, myLeft + titleView.getMeasuredWidth(), titleViewTop + titleView.getMeasuredHeight());
                myLeft += titleView.getMeasuredWidth();
            }
        } else {
            int titleImageViewTop = (myHeight - titleImageView.getMeasuredHeight()) / 2;
            if (FlipboardUtil.isRtl()) {
                titleImageView.layout(myRight - titleImageView.getMeasuredWidth(), titleImageViewTop, myRight, titleImageViewTop + titleImageView.getMeasuredHeight());
                myRight -= titleImageView.getMeasuredWidth();
            } else {
                titleImageView.layout(myLeft, titleImageViewTop, myLeft + titleImageView.getMeasuredWidth(), titleImageViewTop + titleImageView.getMeasuredHeight());
                myLeft += titleImageView.getMeasuredWidth();
            }
        }
        // The arrow starts at myLeft. In left-to-right layouts that has moved past the title; in
        // right-to-left ones it is still the left padding.
        if (dropArrowView.getVisibility() != GONE) {
            int dropArrowViewTop = (myHeight - dropArrowView.getMeasuredHeight()) / 2;
            dropArrowView.layout(myLeft, dropArrowViewTop, myLeft + dropArrowView.getMeasuredWidth(), dropArrowViewTop + dropArrowView.getMeasuredHeight());
        }
    }

}
