/*
 * Runnable that onAccountCreated posts to the UI thread; it swaps the fragment container's child
 * for a freshly built content view.
 */
package flipboard.gui.personal;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

final class NotificationsAndSharedWithYouFragment$1  implements Runnable {
    final NotificationsAndSharedWithYouFragment fragment;

    NotificationsAndSharedWithYouFragment$1(NotificationsAndSharedWithYouFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        FragmentActivity activity = fragment.getActivity();
        // A detached fragment has no activity to inflate with, so nothing is rebuilt.
        if (activity == null) {
            return;
        }
        View view = fragment.createContentView(LayoutInflater.from(activity), fragment.container);
        fragment.container.removeAllViews();
        fragment.container.addView(view);
    }
}
