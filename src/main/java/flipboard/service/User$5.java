/*
 * Observer for the state sent by sendUserState. When the server accepts it, the sent state becomes
 * userState with the revision from the response, is saved, and the sync is marked succeeded. When
 * the server refuses it, the current server info is fetched and User$5$1 reports the outcome. A
 * failed request marks the sync failed.
 */
package flipboard.service;

import flipboard.model.UserState;
import flipboard.model.UserState$State;
import flipboard.util.Log;

final class User$5 implements ResultObserver {
    final User user;
    final UserState sentState;

    User$5(User user, UserState sentState) {
        this.user = user;
        this.sentState = sentState;
    }

    @Override
    public final void notifySuccess(Object result) {
        UserState response = (UserState) result;
        if (response.success) {
            user.userState = sentState;
            Log logger = User.log;
            UserState$State previousState = user.userState.state;
            String revision = response.revision;
            // Copied from the response so that later syncs compare against the server's revision.
            user.userState.state.revision = response.revision;
            user.saveUserState();
            user.setSyncState(User$Message.SYNC_SUCCEEDED);
            // Positions are set to list indexes in memory only; no database write is queued here.
            for (int size = user.sections.size() - 1; size >= 0; size--) {
                Section section = user.sections.get(size);
                if (section.position != size) {
                    section.position = size;
                }
            }
            return;
        }
        Log logger = User.log;
        // The server refused the state, fetch the current one
        user.fetchUserInfo(new User$5$1(this));
    }

    @Override
    public final void notifyFailure(String message) {
        Log logger = User.log;
        user.setSyncState(User$Message.SYNC_FAILED);
    }
}
