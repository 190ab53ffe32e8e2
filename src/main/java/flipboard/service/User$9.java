/*
 * Handles the user-info response for fetchUserInfo. A non-empty response sets the private-profile
 * flag, rebuilds accounts from the listed services and sets magazines. It also applies the
 * included state through applyServerState, and copies differing statistics into userState and
 * saves them. When an observer was given, it is told of success even for an empty response.
 */
package flipboard.service;

import flipboard.model.UserInfo;
import flipboard.model.UserState;

import rx.functions.Action1;

final class User$9 implements Action1<UserInfo> {
    final User user;
    final ResultObserver observer;

    User$9(User user, ResultObserver observer) {
        this.user = user;
        this.observer = observer;
    }

    @Override
    public final void call(UserInfo response) {
        UserInfo info = response.get();
        if (!info.empty()) {
            user.privateProfile = info.privateProfile;
            user.setPushNotificationSettingsServices(info.myServices, info.myReadLaterServices);
            user.setMagazines(info.magazines);
            user.applyServerState(new UserState(info));
            // Reads user.userState, so a user state must exist at this point.
            if (info.userState != null && !info.userState.equals(user.userState.statistics)) {
                user.userState.statistics = info.userState;
                user.saveUserState();
            }
        }
        if (observer != null) {
            observer.notifySuccess(null);
        }
    }
}
