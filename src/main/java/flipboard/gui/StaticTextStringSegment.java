/*
 * Segment that draws a string of its own instead of a range of the view's chars: the range is set
 * to 0 through the string's length, draw always paints at x as given with no right-to-left
 * mirroring, and getText returns the string itself. toString prints only x, y and the text.
 */
package flipboard.gui;

import android.graphics.Canvas;

import flipboard.toolbox.Format;

final class StaticTextStringSegment extends StaticTextSegment {
    final FLStaticTextView view;
    final String text;

    StaticTextStringSegment(FLStaticTextView view, String text, float x, float y, float width) {
        super(view, 0, text.length(), x, y, width);
        this.view = view;
        this.text = text;
    }

    @Override
    final void draw(Canvas canvas) {
        canvas.drawText(this.text, this.x, this.y, this.view.textPaint);
    }

    @Override
    final String getText() {
        return this.text;
    }

    @Override
    public final String toString() {
        return Format.format("%f,%f,%s", Float.valueOf(this.x), Float.valueOf(this.y), this.text);
    }
}
