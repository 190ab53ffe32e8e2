/*
 * Draws a 1dp separator line across the full width of a SimplePostItemList, at the bottom edge of
 * each shown item except the last. It reads the list's itemViews and shownCount on every draw, so
 * it follows the list's current state. Items whose getImageMode() returns 1 get no line beneath
 * them.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import flipboard.app.R;
import flipboard.toolbox.ViewUtil;

final class SeparatorView extends View {

    final private Paint paint = new Paint();
    final SimplePostItemList list;

    public SeparatorView(SimplePostItemList list, Context context) {
        super(context);
        this.list = list;
        
        this.paint.setColor(this.getResources().getColor(R.color.separator));
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(ViewUtil.dpToPx(1.0f, context));
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = list.getWidth();
        
        SimplePostItemView item;
        // Stops before the last shown item, so with three shown items only items 0 and 1 get a
        // line.
        for (int i = 0; i < list.shownCount - 1; i++) {
            item = (SimplePostItemView) list.itemViews.get(i);
            if (item.getImageMode() != 1) {
                int y = item.getBottom();
                canvas.drawLine(0.0f, y, width, y, this.paint);
            }
        }
    }

}
