/*
 * Database task behind saveUserState that writes userState as JSON bytes and the sync-needed time
 * in seconds to this uid's row. When the update changes nothing, it inserts the row with its uid
 * instead.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonMapper;
import flipboard.util.Log;

final class User$14 extends DatabaseHandler {
    final User user;

    User$14(User user) {
        this.user = user;
    }

    @Override
    public final void execute() {
        ContentValues values = new ContentValues();
        values.put("state", JsonMapper.toJson(user.userState).getBytes());
        // Milliseconds become whole seconds: 1,700,000,123,456 is stored as 1,700,000,123, and
        // User$11 multiplies by 1000 when reading it back.
        values.put("syncNeeded", Long.valueOf(user.syncNeededTime / 1000L));
        if (update(values, "uid = ?", new String[]{user.uid})) {
            Log logger = User.log;
        } else {
            // The uid is needed only for the insert, since the update already matched on it.
            values.put("uid", user.uid);
            insert(values);
            Log logger = User.log;
        }
    }
}
