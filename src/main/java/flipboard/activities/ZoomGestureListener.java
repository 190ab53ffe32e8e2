/*
 * Feeds every event to a GestureDetector whose callbacks set two flags. One is panning, set while
 * a one-finger drag moves a scaled view; the other is handled, set once a tap or double tap was
 * acted on. onTouch returns either flag, so the gesture is claimed from that point on. A drag at
 * the fitted scale leaves both false and lets the event pass on.
 */
package flipboard.activities;

import android.animation.ObjectAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Second in ZoomLayout's touch chain: a single tap zooms out, a double tap toggles between the
 * fitted scale and twice that, and a one-finger drag pans the view while it is scaled past the
 * fitted size (at the fitted size a drag belongs to ZoomTouchListener, which dismisses).
 */
final class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    final ZoomLayout zoomLayout;
    private final GestureDetector detector;
    private boolean panning;
    private boolean handled;

    // The byte only tells this constructor apart, as in ItemRowHolder.
    ZoomGestureListener(ZoomLayout zoomLayout, byte unused) {
        this.zoomLayout = zoomLayout;
        this.detector = new GestureDetector(zoomLayout.getContext(), this);
        this.detector.setOnDoubleTapListener(this);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // handled would carry over between gestures, so it is cleared at the start of each new
            // one.
            handled = false;
        }
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A pan may leave the view beyond its edges, so lifting or cancelling settles it back.
            // Taps do not move it and skip this.
            if (panning) {
                ZoomLayout.settleTranslation(zoomLayout);
            }
            panning = false;
        }
        return panning || handled;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX and distanceY are the previous position minus the new one, so subtracting them
        // moves the view with the finger.
        if (e2.getPointerCount() == 1 && zoomLayout.target.getScaleX() > zoomLayout.scale) {
            panning = true;
            ZoomLayout.applyResistedTranslation(zoomLayout, zoomLayout.target.getTranslationX() - distanceX, zoomLayout.target.getTranslationY() - distanceY);
        }
        return panning;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        handled = true;
        zoomLayout.zoomOut();
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        handled = true;
        // Example with a fitted scale of 1.5: at 1.5 it animates to 3.0, and at 3.0 it animates
        // back to 1.5. Both cases centre the view again.
        float scale = zoomLayout.target.getScaleX() > zoomLayout.scale ? zoomLayout.scale : zoomLayout.scale * 2.0f;
        ZoomLayout.startAnimation(ObjectAnimator.ofFloat(zoomLayout.target, View.SCALE_X, new float[]{scale}));
        ZoomLayout.startAnimation(ObjectAnimator.ofFloat(zoomLayout.target, View.SCALE_Y, new float[]{scale}));
        ZoomLayout.startAnimation(ObjectAnimator.ofFloat(zoomLayout.target, View.TRANSLATION_X, new float[]{0.0f}));
        ZoomLayout.startAnimation(ObjectAnimator.ofFloat(zoomLayout.target, View.TRANSLATION_Y, new float[]{0.0f}));
        return true;
    }
}
