/*
 * Does nothing when no activity is in the foreground, so the notice is lost rather than kept for
 * later.
 */
package flipboard.service;

/**
 * Tells the user in front that the server is down for maintenance.
 */
final class FlipboardManager$14 implements Runnable {
    final FlipboardManager manager;

    FlipboardManager$14(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (manager.foregroundActivity != null) {
            DialogHelper.showMaintenance(manager.foregroundActivity);
        }
    }
}
