/*
 * Sorts AuthorItems by the result of getDisplayName.
 */
package flipboard.activities;

import java.util.Comparator;

/**
 * Orders muted authors by display name, ignoring case; authors without any name come last.
 */
final class AuthorComparator implements Comparator<AuthorItem> {
    final MuteListAdapter adapter;

    AuthorComparator(MuteListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int compare(AuthorItem first, AuthorItem second) {
        String firstName = first.getDisplayName();
        String secondName = second.getDisplayName();
        if (firstName == null || secondName == null) {
            // A null name sorts after any other, and two nulls are equal: null against "bob" gives
            // 1. A name is null only when the display name, username and id are all null.
            return firstName == null ? (secondName == null ? 0 : 1) : -1;
        }
        return firstName.compareToIgnoreCase(secondName);
    }
}
