/*
 * A text span that sets its typeface on the paint for both measuring and drawing. Any style the
 * paint's previous typeface had that the new one lacks is faked, with bold text or an italic skew.
 */
package flipboard.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Styled MetricAffectingSpan. Applies a typeface and fakes bold / italic
 * where the typeface lacks them.
 */
public final class StyledTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public StyledTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public final void updateMeasureState(TextPaint p) {
        applyTypeface(p, typeface);
    }

    @Override
    public final void updateDrawState(TextPaint tp) {
        applyTypeface(tp, typeface);
    }

    private static void applyTypeface(TextPaint paint, Typeface tf) {
        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Bits set in the old style but missing from tf are faked. Old bold with a normal tf gives
        // 1 & ~0 = 1, so bold is faked; old bold-italic with an italic tf gives 3 & ~2 = 1, so
        // only bold is faked. A paint with no typeface counts as style 0, so nothing is faked.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        // The fake bold and skew are only ever turned on here and never reset.
        paint.setTypeface(tf);
    }
}
