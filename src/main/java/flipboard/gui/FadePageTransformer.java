/*
 * Pager transformer that crossfades pages in place instead of sliding them.
 */
package flipboard.gui;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class FadePageTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View view, float position) {
		// Offsets the pager's own horizontal movement, so every page stays at the same spot and
		// only alpha changes.
		view.setTranslationX(-position * view.getWidth());
		if (position <= -1f || position >= 1f) {
			view.setAlpha(0f);
		} else if (position == 0f) {
			view.setAlpha(1f);
		} else {
			// Alpha falls linearly with distance from center; e.g. position 0.25 gives 0.75.
			view.setAlpha(1f - Math.abs(position));
		}
	}
}
