/*
 * Binds a notifications fragment's views: bind looks up the list, the empty-state text and the
 * swipe-refresh container in the inflated layout by resource id, casts each one and stores it in
 * the matching field. Every view is required, so a layout that lacks any of these ids makes bind
 * fail; unbind sets the three fields back to null.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;

public class NotificationsFragment$$ViewBinder<T extends flipboard.gui.personal.NotificationsFragment> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notifications_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.notifications_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.empty_state_text, "field 'emptyStateText'");
    target.emptyStateText = finder.castView(view, R.id.empty_state_text, "field 'emptyStateText'");
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_container, "field 'swipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.emptyStateText = null;
    target.swipeRefreshLayout = null;
  }
}
