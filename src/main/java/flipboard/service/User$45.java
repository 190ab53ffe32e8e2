/*
 * Handles the unread notifications response for refreshUnreadCount. It reads the count for the
 * notifications section's remote id and, when the count is positive, stores it and announces
 * UNREAD_NOTIFICATIONS_UPDATED on the message bus and to observers.
 */
package flipboard.service;

import flipboard.model.flapresponse.UnreadNotificationsResponse;

import rx.functions.Action1;

final class User$45 implements Action1<UnreadNotificationsResponse> {
    final User user;

    User$45(User user) {
        this.user = user;
    }

    @Override
    public final void call(UnreadNotificationsResponse response) {
        int unreadCount = response.getUnreadCount(user.notificationsSection.tocSection.remoteid);
        // A count of 0 leaves unreadNotificationCount at its earlier value, so a count of 4
        // followed by 0 still reads 4.
        if (unreadCount > 0) {
            user.unreadNotificationCount = unreadCount;
            user.messageBus.post(new UserEvent(User$Message.UNREAD_NOTIFICATIONS_UPDATED, user, null, null));
            user.notifyObservers(User$Message.UNREAD_NOTIFICATIONS_UPDATED, null);
        }
    }
}
