/*
 * A frame layout that, once inflated, keeps its first two children in box and slider for code in
 * this package.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The search box of a tablet TOC page. Its first child is the box, which widens when search opens,
 * and its second the content that slides across it (see SearchOpenListener).
 */
public class TOCSearchBoxContainer extends FrameLayout {
    View box;
    View slider;

    public TOCSearchBoxContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children come from the layout XML, so they exist only after onFinishInflate; with
        // fewer children, getChildAt returns null.
        box = getChildAt(0);
        slider = getChildAt(1);
    }
}
