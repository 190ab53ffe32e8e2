/*
 * Connects the fragment's list, empty-state text and swipe-refresh layout to the views with
 * matching ids under source, and clears those three fields again on unbind.
 */
package flipboard.gui.personal;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class NotificationsAndSharedWithYouFragment$$ViewBinder<T extends NotificationsAndSharedWithYouFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent and castView throws when the view has the
        // wrong type; the quoted field name only labels that error.
        view = (View) finder.findRequiredView(source, R.id.notifications_list, "field 'listView'");
        target.listView = (ListView)finder.castView(view, R.id.notifications_list, "field 'listView'");
        view = (View) finder.findRequiredView(source, R.id.empty_state_text, "field 'emptyStateText'");
        target.emptyStateText = (FLTextView)finder.castView(view, R.id.empty_state_text, "field 'emptyStateText'");
        view = (View) finder.findRequiredView(source, R.id.swipe_container, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = (SwipeRefreshLayout)finder.castView(view, R.id.swipe_container, "field 'swipeRefreshLayout'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields keeps the fragment from holding views from a torn-down layout.
        target.listView = null;
        target.emptyStateText = null;
        target.swipeRefreshLayout = null;
    }
}
