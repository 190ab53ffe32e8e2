/*
 * Both attribute-taking constructors run applyTypeface. It reads the typeface name from the
 * FLTextView styleable, looks the typeface up on FlipboardManager, and then prepares the text
 * paint with ViewUtil.setupPaint.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import flipboard.app.AppStyleable;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ViewUtil;

/**
 * A button in the app's typeface: the typeface attribute names it ("medium" unless the layout
 * says otherwise).
 */
public class FLButton extends Button {

    public FLButton(Context context) {
        // Delegates with null attrs, so the default "medium" typeface is used.
        this(context, null);
    }

    public FLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context, attrs);
    }

    public FLButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context, attrs);
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        String typeface = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppStyleable.FLTextView);
            // Index 0 of the FLTextView styleable; if the attribute is absent, the name stays null
            // and the default applies.
            typeface = a.getString(0);
            a.recycle();
        }
        // Skipped in the layout editor, where the shared FlipboardManager is not available.
        if (!isInEditMode()) {
            setTypeface(FlipboardManager.sharedInstance.getTypefaceByName(typeface != null ? typeface : "medium"));
        }
        // The paint is set up even in edit mode, after any typeface change.
        ViewUtil.setupPaint(getPaint());
    }
}
