/*
 * Measures itself to fit exactly count dots plus padding, and draws the dots centred in whatever
 * size it is finally given. setIndicatorCount asks for a new layout and a redraw because the width
 * depends on the count, while setSelectedIndex only redraws. The dot radius and gap are
 * density-independent values, converted to pixels once in the constructor.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the dot of the selected page filled in.
 */
public class PagerIndicatorStrip extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count;
    private int selectedIndex;
    private final int selectedColor = Color.DKGRAY;
    private final int color = Color.LTGRAY;

    public PagerIndicatorStrip(Context context) {
        this(context, null);
    }

    public PagerIndicatorStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 3 and 8 are in dp, so at density 2 they become a 6 px radius and a 16 px gap.
        radius = 3 * density;
        spacing = 8 * density;
    }

    public void setIndicatorCount(int count) {
        if (this.count != count) {
            this.count = count;
            requestLayout();
            invalidate();
        }
    }

    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2 with 3 dots: 3*12 + 2*16 = 68 px wide, plus padding; zero dots give
        // just the padding. The height is one dot diameter plus one gap.
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius + spacing) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowWidth = count * 2 * radius + Math.max(0, count - 1) * spacing;
        // x starts at the centre of the first dot, with the row centred: a 100 px wide view with
        // no padding and a 68 px row gives centres at 22, 50 and 78.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // A selectedIndex outside 0 to count-1 leaves every dot light.
            paint.setColor(i == selectedIndex ? selectedColor : color);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}
