/*
 * Background runnable posted by moveSection, whose indexes already count the cover stories
 * section. It runs the move as a StateChanger through syncUserState, so the list edit happens
 * under the user's lock.
 */
package flipboard.service;

final class User$27 implements Runnable {
    final User user;
    final int fromIndex;
    final int toIndex;

    User$27(User user, int fromIndex, int toIndex) {
        this.user = user;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    @Override
    public final void run() {
        user.syncUserState(new User$27$1(this));
    }
}
