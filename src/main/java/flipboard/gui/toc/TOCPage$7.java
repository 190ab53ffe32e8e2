/*
 * Runs 500 ms after a hover on a tile starts. It opens a preview for that tile only if the tile is
 * still hovered, so a quick pass over a tile opens nothing.
 */
package flipboard.gui.toc;

import android.annotation.SuppressLint;
import android.view.View;

import flipboard.util.Log;

final class TOCPage$7 implements Runnable {
	final TOCPage page;
	final View view;

	TOCPage$7(TOCPage page, View v) {
		this.page = page;
		this.view = v;
	}

	@Override
	@SuppressLint("NewApi")
	public final void run() {
		if (view.isHovered()) {
			Log log = TOCPage.sectionPreviewLog;
			this.page.addSectionPreview(this.view);
		} else {
			Log log = TOCPage.sectionPreviewLog;
		}
	}
}
