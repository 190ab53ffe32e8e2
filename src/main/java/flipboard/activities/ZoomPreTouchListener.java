/*
 * Passes every event to a ScaleGestureDetector whose onScale multiplies the current scale by the
 * pinch factor and applies it to both axes. A flag marks a gesture in which a second finger came
 * down, and onTouch returns true while it is set. When the last finger lifts, the flag decides
 * between animating back and only settling the translation.
 */
package flipboard.activities;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * First in ZoomLayout's touch chain: a two-finger pinch scales the zoomed view, between its fitted
 * scale and four times that. Releasing a pinch below the fitted scale springs back to it.
 */
final class ZoomPreTouchListener implements View.OnTouchListener {
    final ZoomLayout zoomLayout;
    private final ScaleGestureDetector detector;
    private boolean pinching;

    ZoomPreTouchListener(final ZoomLayout zoomLayout) {
        this.zoomLayout = zoomLayout;
        this.detector = new ScaleGestureDetector(zoomLayout.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Below the fitted scale the view may shrink to half of it, so the release can
                // spring back.
                float scale = zoomLayout.target.getScaleX() * detector.getScaleFactor();
                // Example with a fitted scale of 1.0: at 3.5 a factor of 1.4 gives 4.9, clamped to
                // 4.0. At 0.6 a factor of 0.5 gives 0.3, clamped to 0.5.
                scale = Math.max(zoomLayout.scale / 2.0f, Math.min(zoomLayout.scale * 4.0f, scale));
                zoomLayout.target.setScaleX(scale);
                zoomLayout.target.setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Only the second finger starts a pinch; a third raises the count past 2 and changes
        // nothing.
        if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            pinching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Ending below the fitted scale animates both scales back to it and the translation to
            // zero. Ending at or above it keeps the scale and only pulls the view back within its
            // edges.
            if (pinching && zoomLayout.target.getScaleX() < zoomLayout.scale) {
                ZoomLayout.startAnimation(ObjectAnimator.ofFloat(zoomLayout.target, View.SCALE_X, new float[]{zoomLayout.scale}));
                ZoomLayout.startAnimation(ObjectAnimator.ofFloat(zoomLayout.target, View.SCALE_Y, new float[]{zoomLayout.scale}));
                ZoomLayout.startAnimation(ObjectAnimator.ofFloat(zoomLayout.target, View.TRANSLATION_X, new float[]{0.0f}));
                ZoomLayout.startAnimation(ObjectAnimator.ofFloat(zoomLayout.target, View.TRANSLATION_Y, new float[]{0.0f}));
            } else if (pinching) {
                ZoomLayout.settleTranslation(zoomLayout);
            }
            pinching = false;
        }
        return pinching;
    }
}
