/*
 * Database task queued by User$15 that deletes the row of one expired library section, matched on
 * its local database id.
 */
package flipboard.service;

final class User$15$1 extends DatabaseHandler {
    final User$15 outer;
    final Section section;

    User$15$1(User$15 outer, Section section) {
        this.outer = outer;
        this.section = section;
    }

    @Override
    public final void execute() {
        delete("id = ?", new String[]{String.valueOf(section.sectionId)});
    }
}
