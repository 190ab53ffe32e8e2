/*
 * State change that stores the bug-report email address list in the user state data and clears its
 * unmodified flag.
 */
package flipboard.service;

import java.util.List;

public final class User$41 implements StateChanger {
    final User user;
    final List<String> emailAddresses;

    public User$41(User user, List<String> emailAddresses) {
        this.user = user;
        this.emailAddresses = emailAddresses;
    }

    @Override
    public final boolean apply() {
        if (user.userState != null) {
            user.userState.state.data.emailAddressesForBugReporting = emailAddresses;
            // applyServerState reads the unmodified flag on states that come from the server.
            user.userState.state.unmodified = false;
        }
        // Reports a change even when userState is null.
        return true;
    }
}
