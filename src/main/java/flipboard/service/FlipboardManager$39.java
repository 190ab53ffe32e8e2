/*
 * Runnable bound to a FlipboardManager, whose run calls addListener on the manager's currentUser
 * and passes null as the argument.
 */
package flipboard.service;

/**
 * Startup work off the main thread: the current user's state is synced with the server.
 */
final class FlipboardManager$39 implements Runnable {
    final FlipboardManager manager;

    FlipboardManager$39(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.currentUser.addListener(null);
    }
}
