/*
 * State change that insertSection passes to syncUserState to place a new section in memory.
 */
package flipboard.service;

final class User$21 implements StateChanger {
    final User user;
    final Section section;
    final int position;

    User$21(User user, Section section, int position) {
        this.user = user;
        this.section = section;
        this.position = position;
    }

    @Override
    public final boolean apply() {
        int index;
        // Cover stories always goes to index 0, and a positive position is used as the insert
        // index. A position of 0 or -1 appends: with 5 sections the index becomes 5.
        if (section == user.coverStoriesSection) {
            index = 0;
        } else if (position > 0) {
            index = position;
        } else {
            index = user.sections.size();
        }
        // Library sections go to their own list, yet still get the computed index as their
        // position.
        if (section.tocSection.isLibrarySection) {
            user.librarySections.add(section);
        } else {
            user.sections.add(index, section);
        }
        section.position = index;
        // Always reports a change, so syncUserState goes on to build a pending state when it can.
        return true;
    }
}
