/*
 * Runs one second after a preview opens. It hides the page's current preview unless the user
 * interacted with it, checking whichever preview is current when it runs.
 */
package flipboard.gui.toc;

import flipboard.util.Log;

final class TOCPage$5 implements Runnable {
	final TOCPage page;

	TOCPage$5(TOCPage tocPage) {
		this.page = tocPage;
	}

	@Override
	public final void run() {
		if (this.page.latestSectionPreview != null && !this.page.latestSectionPreview.interacted) {
			Log log = TOCPage.sectionPreviewLog;
			this.page.removeSectionPreview();
		}
	}
}
