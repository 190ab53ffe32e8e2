/*
 * Opens the web link that belongs to a tapped toolbar menu item, found by the hash code of the
 * item's title.
 */
package flipboard.gui.section;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import flipboard.util.FlipboardUtil;

final class MenuLinkClickListener implements Toolbar.OnMenuItemClickListener {
    final SectionPage page;
    final android.support.v4.util.ArrayMap links;

    MenuLinkClickListener(SectionPage page, android.support.v4.util.ArrayMap links) {
        this.page = page;
        this.links = links;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Keys are title hash codes stored by the page constructor. A title with no link returns
        // false, so the toolbar's other handling processes the item.
        if(item.getTitle() != null && links.containsKey(item.getTitle().hashCode())) {
            String url = (String)links.get(item.getTitle().hashCode());
            FlipboardUtil.openDetailActivityForResult((Activity)page.getContext(), url);
            return true;
        }
        return false;
    }
}
