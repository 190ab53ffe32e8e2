/*
 * Timer task armed by scheduleSync to send the pending state. It sends only when it fires while
 * online and is still the task held in syncTimerTask. In that case it takes pendingState and
 * clears pendingState, syncNeededTime and syncTimerTask under the user's lock before sending.
 * Offline it does nothing, and the state stays pending until scheduleSync arms another timer.
 */
package flipboard.service;

import flipboard.io.NetworkManager;
import flipboard.model.UserState;

import java.util.TimerTask;

final class User$4 extends TimerTask {
    final User user;

    User$4(User user) {
        this.user = user;
    }

    @Override
    public final void run() {
        if (NetworkManager.instance.isOnline()) {
            synchronized (user.lock) {
                // Only the latest scheduled task sends the state
                if (this == user.syncTimerTask) {
                    user.syncTimerTask = null;
                    UserState state = user.pendingState;
                    long syncNeededTime = user.syncNeededTime;
                    user.pendingState = null;
                    user.syncNeededTime = 0L;
                    // Runs while the lock is still held.
                    user.sendUserState(state);
                }
            }
        }
    }
}
