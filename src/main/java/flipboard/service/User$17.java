/*
 * Database task from loadSections that deletes the rows of the stranded sections collected by
 * User$15, which are private sections whose service has no account. It runs one delete per
 * section, matched on its local id.
 */
package flipboard.service;

import java.util.Iterator;
import java.util.List;

final class User$17 extends DatabaseHandler {
    final User user;
    final List<Section> sections;

    User$17(User user, List<Section> sections) {
        this.user = user;
        this.sections = sections;
    }

    @Override
    public final void execute() {
        Iterator<Section> iterator = sections.iterator();
        while (iterator.hasNext()) {
            delete("id = ?", new String[]{String.valueOf(iterator.next().sectionId)});
        }
    }
}
