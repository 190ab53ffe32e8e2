/*
 * Base class for view groups that hold pages. It sizes every child to the container's full size,
 * so children overlay one another. Any nested view can find its page distance through
 * getPageOffset, which walks up to the nearest ContainerView. Subclasses that hold pages override
 * getRelativeIndex. The default defers to the enclosing container, so a nested container reports
 * the outer page's offset. flipRemoved and onIdleCheck are empty hooks for subclasses.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A view group that holds pages, such as the flip views. Views inside it ask it how far their page
 * is from the page on screen.
 */
public abstract class ContainerView extends ViewGroup {

    public ContainerView(Context context) {
        super(context);
    }

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * How many pages the given child is from the page on screen: 0 for the page shown. A container
     * without pages of its own answers for itself, from the container it is in.
     */
    public int getRelativeIndex(View child) {
        // Passing this asks the enclosing container about this whole container, so every child
        // here gets the same answer.
        return getPageOffset(this);
    }

    /**
     * Called after the page at index was removed.
     */
    protected void flipRemoved(int index) {
    }

    /**
     * Called when no flip is running, to bring the pages' textures up to date.
     */
    public void onIdleCheck() {
    }

    /**
     * A container takes the size it is given and every child fills it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec's size is taken whatever its mode, so AT_MOST and UNSPECIFIED specs still yield
        // their size value.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // Every child gets EXACTLY specs of the full size, which is what lets each page cover the
        // whole container.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * How many pages the view is from the page on screen, asked of the nearest container it is in;
     * 0 outside any container.
     */
    public static int getPageOffset(View view) {
        View child = view;
        ViewParent parent = view.getParent();
        // The walk ends at the view root or at any parent that is not a View, and then returns 0.
        while (parent instanceof View) {
            if (parent instanceof ContainerView) {
                // child is the container's direct child on the path up, not necessarily the view
                // first passed in, which is what getRelativeIndex is asked about.
                return ((ContainerView) parent).getRelativeIndex(child);
            }
            child = (View) parent;
            parent = parent.getParent();
        }
        return 0;
    }
}
