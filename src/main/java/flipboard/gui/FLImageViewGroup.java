/*
 * setImages reuses the existing FLImageView children, adds or removes children to match at most
 * four images, and stores the first image's aspect ratio. onMeasure and onLayout share cell(),
 * which splits the frame into halves with a 2 dp gap. Each child is therefore measured exactly to
 * the cell it is later placed in.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import flipboard.model.Image;

/**
 * Up to four images in one frame: one fills it, two share it side by side, three put the first
 * on the left half and the others stacked on the right, four make a two by two grid. Without an
 * exact height the frame takes the first image's proportions, within the height allowed.
 */
public class FLImageViewGroup extends FLViewGroup {
    private static final int MAX_IMAGES = 4;
    private final int spacing;
    private float aspectRatio;

    public FLImageViewGroup(Context context) {
        this(context, null);
    }

    public FLImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 2 dp gap in pixels; for example, density 2.625 gives round(5.25) = 5.
        spacing = Math.round(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the images, each answering taps and long presses through the listeners.
     */
    public void setImages(List<Image> images, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        // Images past the fourth are ignored, and an empty list removes every child.
        int count = Math.min(MAX_IMAGES, images.size());
        // Extra children come off the end, so the first views stay in place for reuse.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            FLImageView imageView;
            if (i < getChildCount()) {
                imageView = (FLImageView) getChildAt(i);
                imageView.reset();
            } else {
                imageView = new FLImageView(getContext());
                addView(imageView);
            }
            imageView.setImage(images.get(i));
            imageView.setOnClickListener(clickListener);
            imageView.setOnLongClickListener(longClickListener);
        }
        Image first = count > 0 ? images.get(0) : null;
        // A ratio of 0 means unknown, and onMeasure then makes the frame square.
        aspectRatio = first != null ? first.aspectRatio() : 0;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            // For example, width 1000 and ratio 1.5 give 667. Under AT_MOST 500 the height becomes
            // 500, and UNSPECIFIED keeps 667.
            int wanted = aspectRatio > 0 ? Math.round(width / aspectRatio) : width;
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int[] cell = cell(i, count, width, height);
            // cell holds left, top, right and bottom, so the sizes are differences.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell[2] - cell[0], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell[3] - cell[1], MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Uses the bounds given to layout, so the cells fill whatever size the parent finally
            // gave.
            int[] cell = cell(i, count, r - l, b - t);
            getChildAt(i).layout(cell[0], cell[1], cell[2], cell[3]);
        }
    }

    /**
     * The left, top, right and bottom of image index out of count in a frame of the given size.
     */
    private int[] cell(int index, int count, int width, int height) {
        // For example, width 100 and spacing 5 give halfWidth 47 and right 53. The left cell spans
        // 0 to 47 and the right 53 to 100, and the rounding pixel widens the gap to 6.
        int halfWidth = (width - spacing) / 2;
        int halfHeight = (height - spacing) / 2;
        int right = width - halfWidth;
        int bottom = height - halfHeight;
        switch (count) {
            case 1:
                return new int[]{0, 0, width, height};
            case 2:
                return index == 0 ? new int[]{0, 0, halfWidth, height} : new int[]{right, 0, width, height};
            case 3:
                if (index == 0) {
                    return new int[]{0, 0, halfWidth, height};
                }
                return index == 1 ? new int[]{right, 0, width, halfHeight} : new int[]{right, bottom, width, height};
            default:
                // Even indexes go on the left, and indexes 0 and 1 on the top, making a two by two
                // grid.
                int left = index % 2 == 0 ? 0 : right;
                int top = index < 2 ? 0 : bottom;
                return new int[]{left, top, left + halfWidth, top + halfHeight};
        }
    }
}
