/*
 * Draws a determinate progress indicator for a busy view: an outlined circle and a filled pie
 * wedge. The wedge grows with the drawable's level. A small random starting sweep keeps the wedge
 * visible at level 0.
 */
package flipboard.gui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;

import flipboard.app.R;

final class DeterminateBusyDrawable extends ShapeDrawable {
	final FLBusyView busyView;
	private Paint strokePaint;
	private Paint fillPaint;
	private RectF bounds;
	private float baseSweep;

	public DeterminateBusyDrawable(FLBusyView busyView) {
		super();

		this.busyView = busyView;

		int color = busyView.getContext().getResources().getColor(R.color.determinate_busy_view_color);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(color);
		// This 4px stroke is why draw subtracts 4 from the circle size, so the outline is not
		// clipped.
		strokePaint.setStrokeWidth(4f);
		strokePaint.setStyle(Paint.Style.STROKE);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(color);
		fillPaint.setStyle(Paint.Style.FILL);

		bounds = new RectF();
		// Random base sweep between 0.03 and 0.12 of a full turn, fixed for the drawable's
		// lifetime.
		baseSweep = (float) (0.03 + 0.09 * Math.random());
	}

	@Override
	public void draw(Canvas canvas) {
		Rect canvasBounds = canvas.getClipBounds();
		// Fits a square in the smaller dimension and centers it; e.g. a 100x60 clip gives size 56,
		// top 2 and left 22.
		float size = Math.min(canvasBounds.width(), canvasBounds.height()) - 4f;
		bounds.top = canvasBounds.height() / 2f - size / 2f;
		bounds.left = canvasBounds.width() / 2f - size / 2f;
		bounds.bottom = bounds.top + size;
		bounds.right = bounds.left + size;

		canvas.drawOval(bounds, strokePaint);

		// Level runs from 0 to 10000, and the base sweep is mapped into the remaining span; e.g.
		// base 0.1 at level 5000 gives (0.1 + 0.5 * 0.9) * 360 = 198 degrees, and level 10000
		// gives a full 360.
		float realSweep = (baseSweep + getLevel() / 10000f * (1f - baseSweep)) * 360f;
		// Starts at -90 degrees (12 o'clock) with useCenter true, so the arc is drawn as a wedge
		// to the center.
		canvas.drawArc(bounds, -90f, realSweep, true, fillPaint);
	}
}
