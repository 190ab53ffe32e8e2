/*
 * State change from setPushNotificationSettings that stores the settings object in the user state.
 * With no user state it reports no change and nothing is synced.
 */
package flipboard.service;

import flipboard.model.FLObject;

final class User$49 implements StateChanger {
    final User user;
    final FLObject settings;

    User$49(User user, FLObject settings) {
        this.user = user;
        this.settings = settings;
    }

    @Override
    public final boolean apply() {
        boolean changed;
        if (user.userState == null) {
            changed = false;
        } else {
            user.userState.setPushNotificationSettings(settings);
            changed = true;
        }
        return changed;
    }
}
