/*
 * A Runnable that copies the page's provenance field into its provenance view, so the text is read
 * when it runs, not when it is posted.
 */
package flipboard.gui.toc;

/**
 * Shows the page's latest cover stories provenance text in its provenance view.
 */
final class ProvenanceUpdateTask implements Runnable {
	final TOCCoverStoryPageTablet page;

	ProvenanceUpdateTask(TOCCoverStoryPageTablet page) {
		this.page = page;
	}

	@Override
	public final void run() {
		this.page.coverStoryProvenanceView.setText(this.page.provenance);
	}
}
