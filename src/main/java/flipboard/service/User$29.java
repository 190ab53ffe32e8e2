/*
 * Runnable that moveSections posts through postDelayedWithDelayFirst with a delay of 1000. It
 * queues User$29$1 on the sections table to store the changed positions.
 */
package flipboard.service;

import java.util.List;

final class User$29 implements Runnable {
    final User user;
    final List<Section> movedSections;

    User$29(User user, List<Section> movedSections) {
        this.user = user;
        this.movedSections = movedSections;
    }

    @Override
    public final void run() {
        user.flipboardManager.runDatabaseTask("sections", true, new User$29$1(this));
    }
}
