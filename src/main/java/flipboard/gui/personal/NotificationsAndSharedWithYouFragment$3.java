/*
 * Runnable that populateList posts once it has built the item list and the empty-state flag; on
 * the UI thread it gives the list to the adapter and shows or hides the empty-state text.
 */
package flipboard.gui.personal;

import android.content.res.Resources;
import android.view.View;

import flipboard.app.R;

import java.util.List;

final class NotificationsAndSharedWithYouFragment$3  implements Runnable {
    final NotificationsAndSharedWithYouFragment fragment;
    final List items;
    final boolean showEmptyState;
    final Resources resources;

    NotificationsAndSharedWithYouFragment$3(NotificationsAndSharedWithYouFragment fragment, List items, boolean showEmptyState, Resources resources) {
        this.fragment = fragment;
        this.items = items;
        this.showEmptyState = showEmptyState;
        this.resources = resources;
    }

    @Override
    public final void run() {
        fragment.adapter.setItems(items);
        // The message text is set each time it is shown, using the resources captured when the
        // list was built.
        if (showEmptyState) {
            fragment.emptyStateText.setText(resources.getString(R.string.notifications_empty_state_message));
            fragment.emptyStateText.setVisibility(View.VISIBLE);
        } else {
            fragment.emptyStateText.setVisibility(View.GONE);
        }
    }
}
