/*
 * TimerTask whose run calls the manager's static checkRemoteFilesForUpdate, so a Timer can
 * schedule the remote-file update check.
 */
package flipboard.service;

import java.util.TimerTask;

/**
 * Asks the watched remote files to check for updates.
 */
final class FlipboardManager$38 extends TimerTask {
    final FlipboardManager manager;

    FlipboardManager$38(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        FlipboardManager.checkRemoteFilesForUpdate(manager);
    }
}
