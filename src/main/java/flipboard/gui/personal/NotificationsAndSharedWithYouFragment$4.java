/*
 * Stops the refresh spinner; onMessage posts it once an update ends while a refresh is showing.
 */
package flipboard.gui.personal;

final class NotificationsAndSharedWithYouFragment$4  implements Runnable {
    final NotificationsAndSharedWithYouFragment fragment;

    NotificationsAndSharedWithYouFragment$4(NotificationsAndSharedWithYouFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.swipeRefreshLayout.setRefreshing(false);
    }
}
