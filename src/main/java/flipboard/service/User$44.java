/*
 * Database task from loadMagazines that reads this uid's magazines rows, ordered by contributor
 * flag and then by id, and splits them. Rows whose contributor column is 1 go to
 * contributorMagazines; every other row goes to magazines.
 */
package flipboard.service;

import flipboard.model.Magazine;

import java.util.List;

final class User$44 extends DatabaseHandler {
    final User user;
    final List<Magazine> contributorMagazines;
    final List<Magazine> magazines;

    User$44(User user, List<Magazine> contributorMagazines, List<Magazine> magazines) {
        this.user = user;
        this.contributorMagazines = contributorMagazines;
        this.magazines = magazines;
    }

    @Override
    public final void execute() {
        // Without the table, both lists stay empty and only an info message is logged.
        if (tableExists("magazines")) {
            query("SELECT * FROM MAGAZINES WHERE uid = ? ORDER BY contributor ASC, id ASC", user.uid);
            while (cursor.moveToNext()) {
                Magazine magazine = Magazine.magazineFromDatabaseHandler(this);
                // User$48 writes the flag as a Boolean, which SQLite stores as 1 or 0.
                if (getInt("contributor") == 1) {
                    contributorMagazines.add(magazine);
                    continue;
                }
                magazines.add(magazine);
            }
        } else {
            User.log.info("Unable to load magazines because table doesn't exist");
        }
    }
}
