/*
 * Callback that readies each FLImageView it gets: it allows preloading on the UI thread and turns
 * fading off. Any other argument type fails the cast with ClassCastException.
 */
package flipboard.gui.toc;

import flipboard.gui.FLImageView;
import flipboard.util.Callback2;

final class ImagePreloadCallback implements Callback2 {

	final TileDragController controller;

	ImagePreloadCallback(TileDragController controller) {
		this.controller = controller;
	}

	@Override
	public void accept(Object arg) {
		((FLImageView) arg).setAllowPreloadOnUIThread(true);
		((FLImageView) arg).setFade(false);
	}

}
