/*
 * Database task from User$12 that sets the items column to null in every row of its table, in one
 * update with no WHERE clause. Zero changed rows, as with an empty table, is logged as an error.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.util.Log;

final class User$26 extends DatabaseHandler {
    final User user;

    User$26(User user) {
        this.user = user;
    }

    @Override
    public final void execute() {
        ContentValues values = new ContentValues();
        values.put("items", (byte[]) null);
        if (db.update(table, values, null, null) <= 0) {
            Log.main.error("Unable to clear old item storage");
        }
    }
}
