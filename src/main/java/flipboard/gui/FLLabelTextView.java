/*
 * Both attribute constructors apply the single-line and end-ellipsis settings after FLTextView has
 * set itself up, so these override any line or ellipsize values from the layout.
 */
package flipboard.gui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A one-line label: an FLTextView that keeps to a single line and ends with an ellipsis when the
 * text is longer than the view.
 */
public class FLLabelTextView extends FLTextView {

    public FLLabelTextView(Context context) {
        // Goes through the two-argument constructor with null attrs, so the same settings apply.
        this(context, null);
    }

    public FLLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public FLLabelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
