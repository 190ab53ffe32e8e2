/*
 * Database task behind addAccount that saves an account and makes it the in-memory copy. When an
 * account with the same key exists, the new one takes its row id and meta. If that existing meta
 * is unmodified and the two accounts are equal, nothing is written or announced. Otherwise the row
 * is updated or inserted and the map entry replaced. ACCOUNT_ADDED then goes to the bus and to
 * observers, and the private sections of that service are refreshed.
 */
package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonMapper;
import flipboard.util.Log;

final class User$55 extends DatabaseHandler {
    final User user;
    final Account account;

    User$55(User user, Account account) {
        this.user = user;
        this.account = account;
    }

    @Override
    public final void execute() {
        ContentValues values = new ContentValues();
        Account existing = user.accounts.get(account.getKey());
        values.put("uid", user.uid);
        values.put("descriptor", JsonMapper.toJson(account.userService).getBytes());
        // Clear the old columns
        values.put("service", (byte[]) null);
        values.put("serviceId", (byte[]) null);
        values.put("name", (byte[]) null);
        values.put("screenName", (byte[]) null);
        values.put("email", (byte[]) null);
        values.put("image", (byte[]) null);
        values.put("profile", (byte[]) null);
        // Put before the meta swap below, so the row gets the new account's meta while memory
        // keeps the existing one.
        values.put("metaData", JsonMapper.toJson(account.metaData).getBytes());
        if (existing != null) {
            account.id = existing.id;
            account.metaData = existing.metaData;
            if (!account.metaData.modified && existing.equals(account)) {
                return;
            }
            update(values, "id = ?", new String[]{String.valueOf(existing.id)});
            Log logger = User.log;
            account.getService();
            Integer.valueOf(existing.id);
            user.accounts.put(account.getKey(), account);
        } else {
            // The insert id is kept even when negative, and the account is put in the map either
            // way.
            account.id = insert(values);
            if (account.id >= 0) {
                Log logger = User.log;
            }
            user.accounts.put(account.getKey(), account);
        }
        account.metaData.modified = false;
        user.messageBus.post(new UserEvent(User$Message.ACCOUNT_ADDED, user, null, account));
        user.notifyObservers(User$Message.ACCOUNT_ADDED, account);
        // Closes the service's private sections for refresh and starts one refresh if any matched.
        user.refreshSectionsForAccount(account);
    }
}
