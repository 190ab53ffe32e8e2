/*
 * State change from removeAllSections that removes sections one at a time from the end, so the
 * remaining indexes stay valid as the list shrinks.
 */
package flipboard.service;

final class User$24 implements StateChanger {
    final User user;

    User$24(User user) {
        this.user = user;
    }

    @Override
    public final boolean apply() {
        int size = user.sections.size();
        while (true) {
            size--;
            if (size < 0) {
                return true;
            }
            // removeSection refuses the cover stories section, so that section stays in place.
            user.removeSection(user.sections.get(size));
        }
    }
}
