/*
 * State change that sets the prominence override type in the user state data. With no user state
 * it reports no change and nothing is synced.
 */
package flipboard.service;

public final class User$50 implements StateChanger {
    final User user;
    final String overrideType;

    public User$50(User user, String overrideType) {
        this.user = user;
        this.overrideType = overrideType;
    }

    @Override
    public final boolean apply() {
        boolean changed;
        if (user.userState == null) {
            changed = false;
        } else {
            user.userState.state.data.prominenceOverrideType = overrideType;
            changed = true;
        }
        return changed;
    }
}
