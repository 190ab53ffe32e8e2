/*
 * Observer for the user-state GET that addListener starts; it decides which copy wins. An empty
 * server state makes the local one be sent, if there is one. A lower server revision also starts a
 * send. Otherwise the server state is applied. A response without success goes to notifyFailure
 * with its error message.
 */
package flipboard.service;

import flipboard.model.UserState;
import flipboard.util.Log;

final class User$6 implements ResultObserver {
    final User user;

    User$6(User user) {
        this.user = user;
    }

    @Override
    public final void notifySuccess(Object result) {
        UserState state = (UserState) result;
        if (state.success) {
            if (state.empty()) {
                // Server has nothing, send ours
                if (user.userState != null) {
                    user.syncUserState(null);
                }
            } else if (state.getRevision() < user.getRevision()) {
                user.syncUserState(null);
            } else {
                user.applyServerState(state);
            }
            // Marked succeeded even when a send has only just been scheduled.
            user.setSyncState(User$Message.SYNC_SUCCEEDED);
        } else {
            notifyFailure(String.valueOf(state.errormessage));
        }
    }

    @Override
    public final void notifyFailure(String message) {
        Log logger = User.log;
        user.setSyncState(User$Message.SYNC_FAILED);
    }
}
