/*
 * A ButterKnife action that runs once for each view and takes its start offset and interpolator
 * from the CoverContributors it was built with.
 */
package flipboard.gui.section.cover;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Shows the contributor tiles one after another, each sliding in from the middle of the screen.
 */
final class RevealAction implements ButterKnife.Action<View> {
    final CoverContributors contributors;

    RevealAction(CoverContributors contributors) {
        this.contributors = contributors;
    }

    @Override
    public final void apply(View view, int index) {
        view.setTranslationX(contributors.halfScreenWidth);
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        // Each view waits index × 50 ms, so the view at index 3 starts after 150 ms, and then
        // takes 300 ms to slide into place and fade in.
        view.animate()
                .translationX(0)
                .alpha(1)
                .setStartDelay(index * 50L)
                .setDuration(300)
                .setInterpolator(contributors.interpolator)
                .start();
    }
}
