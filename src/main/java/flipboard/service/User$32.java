/*
 * Database task from removeSection that deletes the removed section's row, matched on its local
 * id.
 */
package flipboard.service;

final class User$32 extends DatabaseHandler {
    final User user;
    final Section section;

    User$32(User user, Section section) {
        this.user = user;
        this.section = section;
    }

    @Override
    public final void execute() {
        delete("id = ?", new String[]{String.valueOf(section.sectionId)});
    }
}
