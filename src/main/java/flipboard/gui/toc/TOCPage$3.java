/*
 * Maps toolbar menu item ids to navigation. Search opens with the page's context cast to an
 * Activity, and both settings items open settings with 0 or 3 as the second argument.
 */
package flipboard.gui.toc;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import flipboard.app.R;
import flipboard.util.FlipboardNavigator;

/**
 * Toolbar menu of a TOC page: search, settings, and (China release) the content cache settings.
 */
final class TOCPage$3 implements Toolbar.OnMenuItemClickListener {
	final TOCPage page;

	TOCPage$3(TOCPage page) {
		this.page = page;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.toc_search) {
			// The cast fails unless the page sits in an Activity context.
			FlipboardNavigator.openSearch((Activity) this.page.getContext(), null);
		} else if (id == R.id.toc_settings) {
			FlipboardNavigator.openSettings(this.page.getContext(), 0, null);
		} else if (id == R.id.toc_clear_cache) {
			FlipboardNavigator.openSettings(this.page.getContext(), 3, null);
		} else {
			// Unknown items are reported as unhandled, so other handlers can take them.
			return false;
		}
		return true;
	}
}
