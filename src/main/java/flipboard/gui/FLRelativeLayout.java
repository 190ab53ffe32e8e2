/*
 * A RelativeLayout that adds nothing of its own; each constructor passes its arguments straight to
 * the matching RelativeLayout constructor, so it inflates and behaves exactly like one.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The RelativeLayout the app's composite views build on.
 */
public class FLRelativeLayout extends RelativeLayout {

    public FLRelativeLayout(Context context) {
        super(context);
    }

    public FLRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
