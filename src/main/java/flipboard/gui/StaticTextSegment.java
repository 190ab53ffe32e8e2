/*
 * One run of text belonging to an FLStaticTextView, held as the range from start to end in the
 * view's char array, plus a drawing origin x, y and a width. draw paints that range with the
 * view's paint. For right-to-left views it first re-measures the run into width and mirrors x, so
 * x counts from the view's right edge. getText and toString copy the same range;
 * StaticTextStringSegment overrides all three to use a string of its own.
 */
package flipboard.gui;

import android.graphics.Canvas;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

class StaticTextSegment {
    int end;
    boolean hasMarker;
    int start;
    final FLStaticTextView view;
    float width;
    float x;
    float y;

    StaticTextSegment(FLStaticTextView view, int start, int end, float x, float y, float width) {
        this.view = view;
        this.start = start;
        this.end = end;
        this.x = x;
        this.y = y;
        this.width = width;
    }

    void draw(Canvas canvas) {
        // Right-to-left text is drawn measured from the right edge of the view.
        if (FlipboardManager.isEricssonDevice) {
            if (this.view.rightToLeft) {
                // width is overwritten with the measured run on each right-to-left draw; a 600 px
                // view, width 150 and x 20 draw at 600 - 150 - 20 = 430.
                this.width = this.view.textPaint.measureText(new String(this.view.chars, this.start, this.end - this.start));
                canvas.drawText(new String(this.view.chars, this.start, this.end - this.start), (((float) this.view.getWidth()) - this.width) - this.x, this.y, this.view.textPaint);
                return;
            }
            canvas.drawText(new String(this.view.chars, this.start, this.end - this.start), this.x, this.y, this.view.textPaint);
        } else if (this.view.rightToLeft) {
            this.width = this.view.textPaint.measureText(new String(this.view.chars, this.start, this.end - this.start));
            canvas.drawText(this.view.chars, this.start, this.end - this.start, (((float) this.view.getWidth()) - this.width) - this.x, this.y, this.view.textPaint);
        } else {
            canvas.drawText(this.view.chars, this.start, this.end - this.start, this.x, this.y, this.view.textPaint);
        }
    }

    String getText() {
        // The range is end exclusive, so start 3 and end 8 give five chars.
        return new String(this.view.chars, this.start, this.end - this.start);
    }

    @Override
    public String toString() {
        Object[] objArr = new Object[7];
        objArr[0] = Integer.valueOf(this.start);
        objArr[1] = Integer.valueOf(this.end);
        objArr[2] = Float.valueOf(this.x);
        objArr[3] = Float.valueOf(this.y);
        objArr[4] = Float.valueOf(this.width);
        objArr[5] = this.hasMarker ? "#," : "";
        objArr[6] = getText();
        // Start-end, x, y and width, then "#," when hasMarker is set, then the text.
        return Format.format("%d-%d,%f,%f,%f,%s%s", objArr);
    }
}
