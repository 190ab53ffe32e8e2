/*
 * Error handler for the request in refreshUnreadCount; it reads the error message and leaves
 * unreadNotificationCount unchanged.
 */
package flipboard.service;

import flipboard.util.Log;

import rx.functions.Action1;

final class User$34 implements Action1<Throwable> {
    final User user;

    User$34(User user) {
        this.user = user;
    }

    @Override
    public final void call(Throwable e) {
        Log logger = Log.main;
        e.getMessage();
    }
}
