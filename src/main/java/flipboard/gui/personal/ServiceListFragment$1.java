/*
 * Menu click listener for the service's web links: it looks up the clicked item's title by its
 * hashCode in the map built with the menu and opens the stored URL as an article. Items without a
 * title or without a matching link return false, leaving the click to other listeners.
 */
package flipboard.gui.personal;

import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;

import flipboard.util.FlipboardUtil;

final class ServiceListFragment$1 implements Toolbar.OnMenuItemClickListener {
    final ServiceListFragment fragment;
    final SparseArray menuLinks;

    ServiceListFragment$1(ServiceListFragment fragment, SparseArray sparseArray) {
        this.fragment = fragment;
        this.menuLinks = sparseArray;
    }

    public final boolean onMenuItemClick(MenuItem item) {
        if (item.getTitle() == null) {
            return false;
        }
        int titleHash = item.getTitle().hashCode();
        if (this.menuLinks.get(titleHash) == null) {
            return false;
        }
        FlipboardUtil.openFlipmagArticle(this.fragment.getActivity(), (String) this.menuLinks.get(titleHash));
        return true;
    }
}
