/*
 * Turns a drag on a zoomed target into a dismiss gesture. A drag starts only at the fitted scale,
 * once the pointer moves further than the layout's touch slop. At that point the start point
 * resets, code 3 is reported, the backdrop fades and the target shrinks to 90% of the fitted
 * scale. The target then follows the finger. On release, a move beyond 50 dp on either axis zooms
 * out and anything less zooms back in; a cancel always zooms back in.
 */
package flipboard.activities;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

final class ZoomTouchListener implements View.OnTouchListener {
    private boolean dragging;
    /**
     * 50 dp in pixels; the release distance that decides between zooming out and zooming back in.
     */
    private final float dragThreshold;
    private float downX;
    private float downY;
    final ZoomLayout zoomLayout;

    ZoomTouchListener(ZoomLayout zoomLayout) {
        this.zoomLayout = zoomLayout;
        this.dragThreshold = 50.0f * zoomLayout.getResources().getDisplayMetrics().density;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        float x = 0.0f;
        // 0 is ACTION_DOWN; the start point is recorded before dx and dy are measured from it.
        if (event.getAction() == 0) {
            this.downY = event.getY();
            this.downX = event.getX();
        }
        float dx = event.getX() - this.downX;
        float dy = event.getY() - this.downY;
        float scale = this.zoomLayout.target.getScaleX();
        // A drag can begin only while the target sits exactly at the fitted scale, but a drag
        // already in progress continues whatever the scale.
        if (this.dragging || scale == this.zoomLayout.scale) {
            boolean wasDragging = this.dragging;
            if (!wasDragging) {
                this.dragging = Math.abs(dx) > this.zoomLayout.touchSlop || Math.abs(dy) > this.zoomLayout.touchSlop;
            }
            if (this.dragging) {
                if (!wasDragging) {
                    // A drag just started: measure from here and shrink the target slightly
                    this.downX = event.getX();
                    this.downY = event.getY();
                    this.zoomLayout.listener.onZoomStateChanged(this.zoomLayout, 3);
                    // Below API 21 the backdrop fades to 0.1 rather than fully out.
                    if (Build.VERSION.SDK_INT >= 21) {
                        ZoomLayout.startAnimation(ObjectAnimator.ofFloat(this.zoomLayout.backdrop, View.ALPHA, new float[]{0.0f}));
                    } else {
                        ZoomLayout.startAnimation(ObjectAnimator.ofFloat(this.zoomLayout.backdrop, View.ALPHA, new float[]{0.1f}));
                    }
                    ZoomLayout.startAnimation(ObjectAnimator.ofFloat(this.zoomLayout.target, View.SCALE_X, new float[]{this.zoomLayout.scale * 0.9f}));
                    ZoomLayout.startAnimation(ObjectAnimator.ofFloat(this.zoomLayout.target, View.SCALE_Y, new float[]{this.zoomLayout.scale * 0.9f}));
                    // The first drag event moves nothing, because x stays 0 and dy is zeroed.
                    dy = 0.0f;
                } else {
                    x = dx;
                }
                // 1 is ACTION_UP; at density 2 the threshold is 100 px, so a release 120 px down
                // zooms out and one 80 px down zooms back in.
                if (event.getAction() == 1) {
                    this.dragging = false;
                    if (!(Math.abs(x) > this.dragThreshold) && !(Math.abs(dy) > this.dragThreshold)) {
                        this.zoomLayout.zoomIn();
                    } else {
                        this.zoomLayout.zoomOut();
                    }
                } else if (event.getAction() == 3) {
                    this.dragging = false;
                    this.zoomLayout.zoomIn();
                } else {
                    // Moves the target by the finger's offset from the point where the drag began.
                    this.zoomLayout.target.setTranslationX(x);
                    this.zoomLayout.target.setTranslationY(dy);
                }
            }
        }
        // True while a drag is in progress and false once it ends on release or cancel.
        return this.dragging;
    }
}
