/*
 * Passes both constructors straight to FLLabelTextView and adds no behaviour of its own; the
 * AttributeSet form allows inflation from XML.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The one-line label of a list row.
 */
public class RowTextView extends FLLabelTextView {

    public RowTextView(Context context) {
        super(context);
    }

    public RowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
