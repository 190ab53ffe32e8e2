/*
 * TimerTask that calls the manager's onAppBackgrounded when its timer fires, on the timer's thread
 * rather than the main thread.
 */
package flipboard.service;

import java.util.TimerTask;

/**
 * Fires when the app stayed in the background long enough to pause the network.
 */
final class FlipboardManager$29 extends TimerTask {
    final FlipboardManager manager;

    FlipboardManager$29(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.onAppBackgrounded();
    }
}
