/*
 * Holds the user it was given, so the drop still targets that user even if the current user
 * changes before it runs.
 */
package flipboard.service;

/**
 * Deletes what was stored for a user that is no longer the current one.
 */
final class FlipboardManager$16 implements Runnable {
    final FlipboardManager manager;
    final User user;

    FlipboardManager$16(FlipboardManager manager, User user) {
        this.manager = manager;
        this.user = user;
    }

    @Override
    public final void run() {
        manager.dropUser(user);
    }
}
