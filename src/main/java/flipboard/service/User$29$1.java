/*
 * Database task that writes the new pos value of each section in movedSections to its row, matched
 * on local id. A row that fails to update is passed over.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.util.Log;

final class User$29$1 extends DatabaseHandler {
    final User$29 outer;

    User$29$1(User$29 outer) {
        this.outer = outer;
    }

    @Override
    public final void execute() {
        for (Section section : outer.movedSections) {
            ContentValues values = new ContentValues();
            values.put("pos", Integer.valueOf(section.position));
            if (update(values, "id = ?", new String[]{String.valueOf(section.sectionId)})) {
                Log logger = User.log;
                section.getTitle();
                Integer.valueOf(section.position);
            }
        }
    }
}
