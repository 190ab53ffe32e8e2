/*
 * Stops the swipe-refresh spinner; it is posted to the UI thread after a finished notifications
 * update.
 */
package flipboard.gui.personal;

class NotificationsFragment$4 implements Runnable {
    final NotificationsFragment fragment;

    NotificationsFragment$4(NotificationsFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        this.fragment.swipeRefreshLayout.setRefreshing(false);
    }
}
