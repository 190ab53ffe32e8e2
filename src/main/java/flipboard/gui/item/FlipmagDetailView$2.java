/*
 * Returning true from onLongClick tells Android that the long press was handled, so the default
 * long press handling of the view does not run.
 */
package flipboard.gui.item;

import android.view.View;

/**
 * A long click listener for the web view: the long click is consumed, so the magazine page opens no
 * text selection.
 */
final class FlipmagDetailView$2 implements View.OnLongClickListener {
    final FlipmagDetailView view;

    FlipmagDetailView$2(FlipmagDetailView flipmagDetailView) {
        view = flipmagDetailView;
    }

    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}
