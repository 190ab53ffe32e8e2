/*
 * State change that removes the given domains from the muted source domains. It reports a change
 * whenever the user state data exists, even if none of the domains was muted.
 */
package flipboard.service;

import java.util.List;

public final class User$38 implements StateChanger {
    final User user;
    final List<String> domains;

    public User$38(User user, List<String> domains) {
        this.user = user;
        this.domains = domains;
    }

    @Override
    public final boolean apply() {
        boolean hasData;
        if (user.userState != null && user.userState.state != null && user.userState.state.data != null) {
            hasData = true;
        } else {
            hasData = false;
        }
        if (hasData) {
            // removeAll drops every occurrence of each listed domain.
            user.userState.state.data.mutedSourceDomains.removeAll(domains);
        }
        return hasData;
    }
}
