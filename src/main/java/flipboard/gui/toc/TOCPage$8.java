/*
 * Background task run on phones when TOC scrolling goes idle at page 0. It releases the section
 * caches of every other page, then loads items for this page's sections.
 */
package flipboard.gui.toc;

import flipboard.service.Section;

final class TOCPage$8 implements Runnable {
	final TOCPage view;

	TOCPage$8(TOCPage view) {
		this.view = view;
	}

	@Override
	public final void run() {
		for (TOCPage page : this.view.tocView.getPages()) {
			if (page.getPageNumber() == this.view.pageNumber) {
				continue;
			}
			for (Section section : page.getSections()) {
				section.releaseCache();
			}
		}
		for (Section section2 : this.view.sections) {
			section2.loadItems();
		}
	}
}
