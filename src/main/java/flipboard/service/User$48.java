/*
 * Database task behind saveMagazines that replaces one group of this uid's magazines rows. It
 * deletes every row with the given contributor flag, then inserts one row per magazine with the
 * uid, the flag and the magazine as JSON.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonMapper;
import flipboard.model.Magazine;

import java.util.List;

final class User$48 extends DatabaseHandler {
    final User user;
    final boolean contributor;
    final List<Magazine> magazines;

    User$48(User user, boolean contributor, List<Magazine> magazines) {
        this.user = user;
        this.contributor = contributor;
        this.magazines = magazines;
    }

    @Override
    protected final void execute() {
        int i = 0;
        if (tableExists("magazines")) {
            // The flag is matched as the string "1" or "0", the values SQLite holds for the
            // Boolean written below.
            deleteAll("uid = ? AND contributor = ?", new String[]{user.uid, contributor ? "1" : "0"});
            for (; i < magazines.size(); i++) {
                Magazine magazine = magazines.get(i);
                ContentValues values = new ContentValues();
                values.put("uid", user.uid);
                values.put("contributor", Boolean.valueOf(contributor));
                // Stored as a JSON string, not as bytes like the descriptors in the other tables.
                values.put("descriptor", JsonMapper.toJson(magazine));
                insert(values);
            }
        } else {
            // Without the table, nothing is deleted or saved.
            User.log.info("Unable to save magazines because table doesn't exist");
        }
    }
}
