/*
 * Database task from the User constructor that builds an Account from each accounts row of this
 * uid and puts it in accounts under its key. When two rows share a key, the last one wins.
 */
package flipboard.service;

final class User$54 extends DatabaseHandler {
    final User user;

    User$54(User user) {
        this.user = user;
    }

    @Override
    public final void execute() {
        query("SELECT * FROM ACCOUNTS where uid = ?", user.uid);
        while (cursor.moveToNext()) {
            Account account = new Account(this, user);
            user.accounts.put(account.getKey(), account);
        }
    }
}
