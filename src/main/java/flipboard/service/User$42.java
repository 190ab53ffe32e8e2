package flipboard.service;

/**
 * Clears a section's load callback.
 */
public final class User$42 implements Runnable {
    final User user;
    final Section section;

    public User$42(User user, Section section) {
        this.user = user;
        this.section = section;
    }

    @Override
    public final void run() {
        section.setLoadCallback((Runnable) null);
    }
}
