/*
 * View that fills an isosceles triangle across its measured bounds, base along the bottom and apex
 * at the top centre, rotated about its centre by the stored angle. PopoverContentLayout uses it as
 * the popover arrow, turning it 180 degrees to point down and setting its fill colour.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View {
    Paint paint;
    int rotation;

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, AttributeSet attrs, int s) {
        super(context, attrs, s);
        if (this.paint == null) {
            this.paint = new Paint();
        }
    }

    public final void setFillColor(int color) {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(color);
    }

    /**
     * An int overload that does not override View.setRotation(float): it only stores the angle for
     * onDraw, does not rotate the view and does not request a redraw.
     */
    public void setRotation(int degrees) {
        this.rotation = degrees;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        boolean rotated = false;
        if (this.rotation != 0) {
            rotated = true;
            canvas.save();
            // Rotating about the centre keeps a 180-degree triangle inside the same bounds.
            canvas.rotate((float) this.rotation, ((float) width) / 2.0f, ((float) height) / 2.0f);
        }
        Path triangle = new Path();
        triangle.moveTo(0.0f, (float) height);
        triangle.lineTo((float) width, (float) height);
        // For 40 by 20 the corners are (0,20), (40,20) and the apex (20,0).
        triangle.lineTo((float) (width / 2), 0.0f);
        triangle.close();
        canvas.drawPath(triangle, this.paint);
        if (rotated) {
            canvas.restore();
        }
    }
}
