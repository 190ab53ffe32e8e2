/*
 * Runs 300 ms after a preview starts hiding, once its shrink and fade have played. It stops the
 * animation, detaches the view and drops it from the page's preview list.
 */
package flipboard.gui.toc;

import flipboard.samsung.spen.TOCSectionPreview;
import flipboard.util.Log;

final class TOCPage$6 implements Runnable {
	final TOCPage page;
	final TOCSectionPreview preview;

	TOCPage$6(TOCPage tocPage, TOCSectionPreview tOCSectionPreview) {
		this.page = tocPage;
		this.preview = tOCSectionPreview;
	}

	@Override
	public final void run() {
		Log log = TOCPage.sectionPreviewLog;
		this.preview.clearAnimation();
		this.page.removeView(this.preview);
		this.page.sectionPreviews.remove(this.preview);
	}
}
