/*
 * Meant to be run later as a Runnable. When it runs, the fade starts only if the view is active in
 * its flipper, and the indicator is set to GONE either way, so on a page that is not showing it
 * disappears at once without animating.
 */
package flipboard.gui.item;

import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Fades out and hides the loading indicator; the fade only runs while the view is the visible page.
 */
final class FlipmagDetailView$5 implements Runnable {
    final FlipmagDetailView view;
    final View loadingIndicator;

    FlipmagDetailView$5(FlipmagDetailView flipmagDetailView, View indicator) {
        view = flipmagDetailView;
        loadingIndicator = indicator;
    }

    @Override
    public final void run() {
        if (view.isActiveInFlipper()) {
            loadingIndicator.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out));
        }
        loadingIndicator.setVisibility(View.GONE);
    }
}
