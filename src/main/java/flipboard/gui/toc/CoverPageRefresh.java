/*
 * Wraps two CoverPage calls in a Runnable so that they can be posted; the refresh always runs
 * before the cover is advanced.
 */
package flipboard.gui.toc;

/**
 * Reloads the cover page's items after its section updated and shows the next cover.
 */
final class CoverPageRefresh implements Runnable {
	final CoverPage page;

	CoverPageRefresh(CoverPage page) {
		this.page = page;
	}

	@Override
	public final void run() {
		this.page.refreshCover();
		this.page.showNextCover();
	}
}
