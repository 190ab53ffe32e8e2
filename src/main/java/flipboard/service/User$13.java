/*
 * Database task from loadUserState that makes sure the userstate table has a row for this uid.
 * When the query finds none, it inserts a row holding only the uid, so later updates matched on
 * uid, such as those of User$3 and User$8, have a row to change.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.util.Log;

final class User$13 extends DatabaseHandler {
    final User user;

    User$13(User user) {
        this.user = user;
    }

    @Override
    public final void execute() {
        query("select uid from userstate where uid = ?", user.uid);
        if (!cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put("uid", user.uid);
            insert(values);
            Log logger = User.log;
            String uid = user.uid;
        }
    }
}
