/*
 * Returns the view's touchEnabled flag from onTouch, so touches are consumed while the flag is
 * true and reach the web view once it clears.
 */
package flipboard.gui.item;

import android.view.MotionEvent;
import android.view.View;

/**
 * A on touch listener for the web view.
 */
final class FlipmagDetailView$1 implements View.OnTouchListener {
    final FlipmagDetailView view;

    FlipmagDetailView$1(FlipmagDetailView flipmagDetailView) {
        view = flipmagDetailView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return view.touchEnabled;
    }
}
