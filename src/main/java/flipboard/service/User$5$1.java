/*
 * Observer for the fetchUserInfo call that User$5 makes after the server refuses a sent state. It
 * sets the sync state to SYNC_SUCCEEDED or SYNC_FAILED according to the outcome.
 */
package flipboard.service;

final class User$5$1 implements ResultObserver {
    final User$5 outer;

    User$5$1(User$5 outer) {
        this.outer = outer;
    }

    @Override
    public final void notifySuccess(Object result) {
        outer.user.setSyncState(User$Message.SYNC_SUCCEEDED);
    }

    @Override
    public final void notifyFailure(String message) {
        outer.user.setSyncState(User$Message.SYNC_FAILED);
    }
}
