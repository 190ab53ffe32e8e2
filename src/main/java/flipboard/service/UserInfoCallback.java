/*
 * The default notifyFailure and notifyMaintenance both route to the single abstract notifyError,
 * with code 1100. notifyMaintenance adds a fixed "Down for maintenance" message.
 */
package flipboard.service;

import flipboard.model.UserInfo;

public abstract class UserInfoCallback implements ResultCallback2<UserInfo> {
    public abstract void notifyError(int errorCode, String message);

    @Override // flipboard.service.ResultCallback2
    public void notifyFailure(String message) {
        notifyError(1100, message);
    }

    public void notifyMaintenance() {
        notifyError(1100, "Down for maintenance");
    }
}
