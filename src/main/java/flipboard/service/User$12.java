/*
 * Background runnable that the User constructor posts only while the has_cleared_old_item_storage
 * preference is false or absent. It queues User$26 on the sections table to null out the old items
 * column.
 */
package flipboard.service;

final class User$12 implements Runnable {
    final User user;

    User$12(User user) {
        this.user = user;
    }

    @Override
    public final void run() {
        User user = this.user;
        user.flipboardManager.runDatabaseTask("sections", new User$26(user));
    }
}
