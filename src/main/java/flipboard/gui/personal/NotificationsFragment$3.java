/*
 * Applies a built notifications list on the UI thread: the items go to the fragment's adapter, and
 * then the empty-state text is shown or hidden.
 */
package flipboard.gui.personal;

import android.content.res.Resources;
import android.view.View;

import flipboard.app.R;

import java.util.List;

class NotificationsFragment$3 implements Runnable {
    private final NotificationsFragment fragment;
    private final boolean isEmpty;
    private final List items;
    private final Resources resources;

    NotificationsFragment$3(NotificationsFragment fragment, List list, boolean z, Resources resources) {
        this.fragment = fragment;
        this.items = list;
        this.isEmpty = z;
        this.resources = resources;
    }

    public final void run() {
        this.fragment.adapter.setItems(this.items);
        // isEmpty counts feed items only, so the message can show while the list still holds the
        // footer entry; the message text is set again on each run.
        if (this.isEmpty) {
            this.fragment.emptyStateText.setText(this.resources.getString(R.string.notifications_empty_state_message));
            this.fragment.emptyStateText.setVisibility(View.VISIBLE);
            return;
        }
        this.fragment.emptyStateText.setVisibility(View.GONE);
    }
}
