/*
 * Receives the usable and wifi flags; wifi is not looked at. isOffline is updated on every
 * message, even when nothing else changes.
 */
package flipboard.service;

import flipboard.io.NetworkManager;
import flipboard.toolbox.MessageListener;

/**
 * Follows the network: the offline flag tracks it, and a state change and the remote file checks
 * that waited for the network are made once it is usable again.
 */
final class FlipboardManager$23 implements MessageListener<NetworkManager, Boolean, Boolean> {
    final FlipboardManager manager;

    FlipboardManager$23(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onMessage(NetworkManager networkManager, Boolean usable, Boolean wifi) {
        manager.isOffline = !usable;
        if (usable && manager.currentUser != null) {
            // A screen's start resumes the network under the manager's lock, and a sending sync
            // holds the user's lock while it asks for the manager's: the sync is re-armed from the
            // background so that the two are never taken in the other order.
            final User user = manager.currentUser;
            manager.runInBackground("network:scheduleSync", new Runnable() {
                @Override
                public void run() {
                    // The sync is set to run 5000 ms after the network returns.
                    user.scheduleSync(5000L);
                }
            });
        }
        if (usable) {
            // Runs on the thread that delivered the message, after the sync task is queued; an
            // unusable network skips it.
            FlipboardManager.checkRemoteFilesForUpdate(manager);
        }
    }
}
