/*
 * Background runnable posted by loadSections after it creates a new cover stories section; it
 * inserts that section through addSectionAndNotify.
 */
package flipboard.service;

final class User$16 implements Runnable {
    final User user;

    User$16(User user) {
        this.user = user;
    }

    @Override
    public final void run() {
        user.addSectionAndNotify(user.coverStoriesSection, false, true, null);
    }
}
