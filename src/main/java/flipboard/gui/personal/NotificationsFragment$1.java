/*
 * Rebuilds the notifications screen by creating a fresh content view and making it the only child
 * of the fragment's frame layout.
 */
package flipboard.gui.personal;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

class NotificationsFragment$1 implements Runnable {
    private final NotificationsFragment fragment;

    NotificationsFragment$1(NotificationsFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        FragmentActivity activity = fragment.getActivity();
        // A fragment without an activity is detached, so the rebuild is skipped.
        if (activity != null) {
            View v = fragment.createContentView(LayoutInflater.from(activity), fragment.frameLayout);
            fragment.frameLayout.removeAllViews();
            fragment.frameLayout.addView(v);
        }
    }
}
