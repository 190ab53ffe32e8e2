/*
 * Database task from updateLastRefresh that stores lastRefreshTime, in whole seconds, in this
 * uid's userstate row. User$11 multiplies it by 1000 when reading it.
 */
package flipboard.service;

import android.content.ContentValues;

final class User$8 extends DatabaseHandler {
    final User user;

    User$8(User user) {
        this.user = user;
    }

    @Override
    public final void execute() {
        ContentValues values = new ContentValues();
        values.put("lastRefresh", Long.valueOf(user.lastRefreshTime / 1000L));
        update(values, "uid = ?", new String[]{user.uid});
    }
}
