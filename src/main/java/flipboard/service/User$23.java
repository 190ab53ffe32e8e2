/*
 * Database task queued by setUid when the user first gets a real uid. It sets the uid column of
 * every in-memory section's row, matched by local id, to the new uid, so sections saved before
 * login belong to it. A failed update is logged and the loop moves on to the next section.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.util.Log;

final class User$23 extends DatabaseHandler {
    final User user;
    final String uid;

    User$23(User user, String uid) {
        this.user = user;
        this.uid = uid;
    }

    @Override
    public final void execute() {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        for (Section section : user.sections) {
            if (update(values, "id = ?", new String[]{String.valueOf(section.sectionId)})) {
                Log logger = User.log;
                section.getTitle();
                continue;
            }
            User.log.error("failed to update section uid: %s", uid);
        }
    }
}
