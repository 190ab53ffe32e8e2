/*
 * State change from muteAuthors that hands the authors and the section id to
 * UserState.muteAuthors. That call's result decides whether syncUserState sends the new state.
 * With no user state, an error is logged and false means nothing is synced.
 */
package flipboard.service;

import flipboard.model.UserState;
import flipboard.model.UserState$MutedAuthor;
import flipboard.util.Log;

import java.util.List;

final class User$33 implements StateChanger {
    final User user;
    final List<UserState$MutedAuthor> authors;
    final String sectionId;

    User$33(User user, List<UserState$MutedAuthor> authors, String sectionId) {
        this.user = user;
        this.authors = authors;
        this.sectionId = sectionId;
    }

    @Override
    public final boolean apply() {
        boolean muteAuthors;
        if (user.userState != null) {
            muteAuthors = user.userState.muteAuthors(authors, sectionId);
        } else {
            Log.main.error("Can't mute user, currentState is null");
            muteAuthors = false;
        }
        return muteAuthors;
    }
}
