/*
 * State change from muteSource that adds the domain to the muted source domains in the user state
 * data.
 */
package flipboard.service;

public final class User$36 implements StateChanger {
    final User user;
    final String domain;

    public User$36(User user, String domain) {
        this.user = user;
        this.domain = domain;
    }

    @Override
    public final boolean apply() {
        boolean hasData;
        // userState, its state and its data must all be present.
        if (user.userState != null && user.userState.state != null && user.userState.state.data != null) {
            hasData = true;
        } else {
            hasData = false;
        }
        if (hasData && !user.userState.state.data.mutedSourceDomains.contains(domain)) {
            user.userState.state.data.mutedSourceDomains.add(domain);
        }
        // True whenever the data exists, even if the domain was already muted, so a repeat mute
        // still leads to a sync.
        return hasData;
    }
}
