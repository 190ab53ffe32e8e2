/*
 * Calls ZoomLayout.settleTranslation on every ACTION_UP it receives, whatever the gesture was, and
 * leaves every event unconsumed.
 */
package flipboard.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Last in ZoomLayout's touch chain: when no listener before it took the gesture, lifting the finger
 * brings the view back inside the edges it may be panned within. It never claims a gesture.
 */
final class ZoomPostTouchListener implements View.OnTouchListener {
    final ZoomLayout zoomLayout;

    ZoomPostTouchListener(ZoomLayout zoomLayout) {
        this.zoomLayout = zoomLayout;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP counts here; a cancelled gesture leaves the translation as it is.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            ZoomLayout.settleTranslation(zoomLayout);
        }
        return false;
    }
}
