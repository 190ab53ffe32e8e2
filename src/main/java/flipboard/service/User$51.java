/*
 * State change from addToFollowPromptBlacklist that adds a service to the follow-prompt blacklist
 * in the user state data, creating the list on first use. A service already listed reports no
 * change, so no sync follows. userState, its state and its data must be present, since they are
 * read without a check.
 */
package flipboard.service;

import flipboard.model.UserState;
import flipboard.model.UserState$Data;

import java.util.ArrayList;
import java.util.List;

public final class User$51 implements StateChanger {
    final User user;
    final String entry;

    public User$51(User user, String entry) {
        this.user = user;
        this.entry = entry;
    }

    @Override
    public final boolean apply() {
        boolean changed = true;
        List<String> flipboardCompanyFollowPromptBlacklist = user.userState.state.data.flipboardCompanyFollowPromptBlacklist;
        if (flipboardCompanyFollowPromptBlacklist == null) {
            UserState$Data data = user.userState.state.data;
            // The new list is stored in the data before the entry is added to it.
            flipboardCompanyFollowPromptBlacklist = new ArrayList<>();
            data.flipboardCompanyFollowPromptBlacklist = flipboardCompanyFollowPromptBlacklist;
        } else if (flipboardCompanyFollowPromptBlacklist.contains(entry)) {
            changed = false;
        }
        if (changed) {
            flipboardCompanyFollowPromptBlacklist.add(entry);
        }
        return changed;
    }
}
