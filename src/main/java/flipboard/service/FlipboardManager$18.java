/*
 * The table field, set on the handler before execute runs, picks which branch fills the user. Each
 * row advances the shared cursor, and the Section, Account and Magazine readers take their columns
 * from it.
 */
package flipboard.service;

import flipboard.json.JsonMapper;
import flipboard.model.Magazine;
import flipboard.model.UserState;

import java.util.ArrayList;

/**
 * Loads the rows of one table (sections, accounts, userstate or magazines) of a user into it.
 */
final class FlipboardManager$18 extends DatabaseHandler {
    final FlipboardManager manager;
    final User user;

    FlipboardManager$18(FlipboardManager manager, User user) {
        this.manager = manager;
        this.user = user;
    }

    @Override
    protected final void execute() {
        // A missing table leaves the user untouched instead of failing the query.
        if (!tableExists(table)) {
            return;
        }
        // The uid is bound as an argument, but the table name goes into the SQL text, so table
        // must be one of the four known names.
        query("SELECT * FROM " + table + " WHERE uid = ?", user.uid);
        if (table.equals("magazines")) {
            // Both magazine lists are replaced before rows are read, so a reload does not
            // duplicate them. Sections, by contrast, are appended to the existing list, and
            // accounts overwrite by key.
            user.magazines = new ArrayList<>();
            user.contributorMagazines = new ArrayList<>();
        }
        while (cursor.moveToNext()) {
            if (table.equals("sections")) {
                user.sections.add(new Section(this));
            } else if (table.equals("accounts")) {
                Account account = new Account(this, user);
                user.accounts.put(account.getKey(), account);
            } else if (table.equals("userstate")) {
                // With several rows, the last readable state wins; a null blob keeps the earlier
                // state.
                byte[] state = getBlob("state");
                if (state != null) {
                    user.userState = JsonMapper.fromJson(state, UserState.class);
                }
            } else if (table.equals("magazines")) {
                Magazine magazine = Magazine.magazineFromDatabaseHandler(this);
                // A contributor value of 1 files the magazine as one the user contributes to; any
                // other value, 0 included, files it as the user's own.
                if (getInt("contributor") == 1) {
                    user.contributorMagazines.add(magazine);
                } else {
                    user.magazines.add(magazine);
                }
            }
        }
    }
}
