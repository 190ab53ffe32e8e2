package flipboard.service;

/**
 * Picks a section's cover item again, as muted items no longer qualify.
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
        section.pickTocItem((Runnable) null);
    }
}
