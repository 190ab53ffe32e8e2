/*
 * Error handler for the request in fetchUserInfo: it reads the error message and, only when a
 * ResultObserver was supplied, reports failure to it with a null message.
 */
package flipboard.service;

import flipboard.util.Log;

import rx.functions.Action1;

final class User$10 implements Action1<Throwable> {
    final User user;
    final ResultObserver observer;

    User$10(User user, ResultObserver observer) {
        this.user = user;
        this.observer = observer;
    }

    @Override
    public final void call(Throwable e) {
        Log logger = Log.main;
        e.getMessage();
        if (observer != null) {
            observer.notifyFailure(null);
        }
    }
}
