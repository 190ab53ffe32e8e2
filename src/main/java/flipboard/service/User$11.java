/*
 * Database task queued by the User constructor that restores this user's row of the userstate
 * table. It decodes the stored JSON bytes into userState and converts the stored sync-needed and
 * last-refresh seconds to milliseconds. A nonzero sync-needed time means a change was not
 * confirmed by the server, so a sync is started for it.
 */
package flipboard.service;

import flipboard.json.JsonMapper;
import flipboard.model.UserState;
import flipboard.util.Log;

import java.util.Date;

final class User$11 extends DatabaseHandler {
    final User user;

    User$11(User user) {
        this.user = user;
    }

    @Override
    public final void execute() {
        query("SELECT * FROM userstate where uid = ?", user.uid);
        // Only the first matching row is read; with no row, userState and both times keep their
        // current values.
        if (cursor.moveToNext()) {
            Log logger = User.log;
            Integer.valueOf(cursor.getCount());
            byte[] stateBytes = getBlob("state");
            if (stateBytes != null) {
                user.userState = JsonMapper.fromJson(stateBytes, UserState.class);
            }
            // Stored in seconds
            user.syncNeededTime = 1000L * getInt("syncNeeded");
            // For example, a stored 1,700,000,000 becomes 1,700,000,000,000 ms; 0 means no change
            // was waiting.
            if (user.syncNeededTime > 0L) {
                user.syncUserState(null);
            }
            user.lastRefreshTime = 1000L * getInt("lastRefresh");
            Log refreshLogger = User.log;
            new Date(user.lastRefreshTime);
        }
    }
}
