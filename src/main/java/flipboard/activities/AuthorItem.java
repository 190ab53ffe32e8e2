/*
 * Wraps one UserState$MutedAuthor together with the checked flag that the mute list toggles.
 */
package flipboard.activities;

import flipboard.model.UserState$MutedAuthor;

/**
 * A muted author row in MuteListAdapter. It starts checked (muted); an author left unchecked is
 * unmuted when MuteActivity closes.
 */
final class AuthorItem {
    final MuteListAdapter adapter;
    final UserState$MutedAuthor author;
    /**
     * Starts true, and AuthorCheckListener overwrites it from the checkbox on every click.
     */
    boolean checked = true;

    AuthorItem(MuteListAdapter adapter, UserState$MutedAuthor author) {
        this.adapter = adapter;
        this.author = author;
    }

    /**
     * The display name, else the username, else the id.
     */
    final String getDisplayName() {
        if (author.authorDisplayName != null) {
            return author.authorDisplayName;
        }
        // An author with only an id, and no display name or username, is shown by that id; if all
        // three are null, the result is null.
        return author.authorUsername != null ? author.authorUsername : author.authorID;
    }
}
