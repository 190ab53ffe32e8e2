/*
 * A TextView that looks up the app's typeface by name from its styled attributes and can recolor
 * the color-settable spans in its text. Both attribute constructors run applyStyle before setting
 * up the paint. Barber.style applies the FLTextView styleable, and a bold android:textStyle
 * changes the typeface name to "bold". The typeface is then looked up through FlipboardManager,
 * except in the layout preview. setText adds a touch listener when spannable text carries spans.
 */
package flipboard.gui;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.widget.TextView;

import flipboard.app.AppStyleable;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.ViewUtil;
import flipboard.util.FLTextUtil$3;
import flipboard.util.IntSettable;

import io.sweers.barber.Barber;

/**
 * custom text view to apply a override typeface if provided
 */
public class FLTextView extends TextView implements TextDisplay {
    /**
     * Name passed to getTypefaceByName; stays "normal" unless textStyleAttr marks bold.
     */
    String typeface = "normal";
    /**
     * Compared with "0x1" and "0x3" in applyStyle; left null, it keeps the normal typeface.
     */
    String textStyleAttr = null;

    public FLTextView(Context context) {
        // Passes null attributes, so the same styling path still runs.
        this(context, null);
    }

    public FLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(attrs);
        ViewUtil.setupPaint(getPaint());
    }

    public FLTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle(attrs);
        ViewUtil.setupPaint(getPaint());
    }

    private void applyStyle(AttributeSet attrs) {
        Barber.style(this, attrs, AppStyleable.FLTextView);
        if (textStyleAttr != null && (textStyleAttr.equals("0x1") || textStyleAttr.equals("0x3"))) {
            typeface = "bold";
        }
        // isInEditMode is true in the layout editor preview, where the typeface lookup is skipped.
        if (!isInEditMode()) {
            setTypeface(FlipboardManager.sharedInstance.getTypefaceByName(typeface));
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only a SpannableString with at least one span installs the listener; other text leaves
        // any earlier listener in place.
        if (text instanceof SpannableString) {
            SpannableString s = (SpannableString) text;
            Object[] spans = s.getSpans(0, text.length(), Object.class);
            if (spans.length > 0) {
                // let the spans in the text react to touches
                setOnTouchListener(new FLTextUtil$3());
            }
        }
        super.setText(text, type);
    }

    // Updates the color of the spans applied to the current text.
    public final void setSpanColors(boolean whiteWhenSelected) {
        final int selectedColor = whiteWhenSelected ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.text_link_darker_blue);
        CharSequence spanText = getText();
        // Only SpannedString text is recolored; text of any other type leaves the spans unchanged.
        if (spanText instanceof SpannedString) {
            SpannedString s = (SpannedString) spanText;
            IntSettable[] spans = s.getSpans(0, s.length(), IntSettable.class);
            if (spans.length != 0) {
                for (IntSettable span : spans) {
                    span.setValue(selectedColor);
                }

                // force repaint
                postInvalidate();
            }
        }
    }

    @Override
    public final void setMargins(int type, int value) {
        // type is a TypedValue unit passed straight to setTextSize along with value.
        super.setTextSize(type, value);
    }

}
