/*
 * Database task from syncUserState that stores syncNeededTime, in whole seconds, in this uid's row
 * of the userstate table. User$11 reads it back to resume the sync.
 */
package flipboard.service;

import android.content.ContentValues;

final class User$3 extends DatabaseHandler {
    final User user;

    User$3(User user) {
        this.user = user;
    }

    @Override
    public final void execute() {
        ContentValues values = new ContentValues();
        values.put("syncNeeded", Long.valueOf(user.syncNeededTime / 1000L));
        update(values, "uid = ?", new String[]{user.uid});
    }
}
