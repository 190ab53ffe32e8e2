/*
 * Click handler for the page's refresh button. It logs the hint action, then asks the hosting
 * activity to refresh, so the page's context must be a TOCActivity.
 */
package flipboard.gui.toc;

import android.view.View;

import flipboard.activities.TOCActivity;
import flipboard.service.HintManager;

final class TOCPage$4 implements View.OnClickListener {
	final TOCPage page;

	TOCPage$4(TOCPage tocPage) {
		this.page = tocPage;
	}

	@Override
	public final void onClick(View view) {
		HintManager.instance.logHintAction("tocRefreshButtonPressed");
		((TOCActivity) this.page.getContext()).refresh();
	}
}
