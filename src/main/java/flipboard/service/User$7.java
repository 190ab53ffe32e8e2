/*
 * Runnable that sends a pending state at once, without the timer, and leaves pendingState and
 * syncNeededTime as they are. With nothing pending, a user that is no longer the manager's current
 * user is dropped.
 */
package flipboard.service;

import flipboard.model.UserState;

final class User$7 implements Runnable {
    final User user;

    User$7(User user) {
        this.user = user;
    }

    @Override
    public final void run() {
        if (user.pendingState != null) {
            UserState state = user.pendingState;
            long syncNeededTime = user.syncNeededTime;
            user.sendUserState(state);
        } else if (!user.uid.equals(user.flipboardManager.currentUser.uid)) {
            user.flipboardManager.dropUser(user);
        }
    }
}
