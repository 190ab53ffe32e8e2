/*
 * Returning true consumes the event before the web view sees it. While touchEnabled is true every
 * event is consumed; otherwise only ACTION_MOVE is, so downs and ups still reach the web view.
 */
package flipboard.gui.item;

import android.view.MotionEvent;
import android.view.View;

/**
 * The touch listener for the web view once it is set up: everything is consumed while the page
 * loads, and afterwards only moves, because the pages are flipped natively and the web view must
 * not scroll itself.
 */
final class FlipmagDetailView$3 implements View.OnTouchListener {
    final FlipmagDetailView view;

    FlipmagDetailView$3(FlipmagDetailView flipmagDetailView) {
        view = flipmagDetailView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return view.touchEnabled || event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
