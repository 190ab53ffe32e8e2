/*
 * Database task behind removeAccounts. For each account it deletes the row by id, drops the
 * account from accounts by key, and posts ACCOUNT_REMOVED on the message bus and to observers, so
 * each account gets its own notification. An empty list does nothing.
 */
package flipboard.service;

import flipboard.util.Log;

import java.util.List;

final class User$56 extends DatabaseHandler {
    final User user;
    final List<Account> accountList;

    User$56(User user, List<Account> accountList) {
        this.user = user;
        this.accountList = accountList;
    }

    @Override
    public final void execute() {
        for (Account account : accountList) {
            Log logger = User.log;
            delete("id = ?", new String[]{String.valueOf(account.id)});
            user.accounts.remove(account.getKey());
            user.messageBus.post(new UserEvent(User$Message.ACCOUNT_REMOVED, user, null, account));
            user.notifyObservers(User$Message.ACCOUNT_REMOVED, account);
        }
    }
}
