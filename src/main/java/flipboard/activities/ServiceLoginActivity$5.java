/*
 * Handles the server's answer to logging in with a Google sign-in token. On every path the token
 * is first cleared from the Google helper. A successful UserInfo goes to completeLogin, while
 * failures are logged and, if the activity is still resumed, shown in an error dialog. The failure
 * text "418" is handled apart and brings up the maintenance screen instead.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.model.UserInfo;
import flipboard.service.DialogHelper;
import flipboard.service.ResultCallback2;

final class ServiceLoginActivity$5 implements ResultCallback2 {
    final ServiceLoginActivity activity;
    final Bundle bundle;
    final String token;

    ServiceLoginActivity$5(ServiceLoginActivity serviceLoginActivity, String token, Bundle bundle) {
        this.activity = serviceLoginActivity;
        this.token = token;
        this.bundle = bundle;
    }

    @Override
    public final void notifySuccess(Object obj) {
        UserInfo userInfo = (UserInfo) obj;
        // Cleared before the success check, so no branch below leaves the token in the helper.
        this.activity.googleSsoHelper.clearToken(this.token);
        if (userInfo.success) {
            this.activity.completeLogin(userInfo);
            this.bundle.putString("from", this.activity.contentDiscoveryFromSource);
            return;
        }
        ServiceLoginActivity.log.error("Login to flipboard with Google token error " + userInfo.errormessage);
        FlipboardActivity flipboardActivity = this.activity;
        String err = userInfo.errormessage;
        // The dialog appears only while the activity is resumed, and the server's error message
        // takes precedence over the generic text.
        if (flipboardActivity != null && flipboardActivity.resumed) {
            if (err == null) {
                err = this.activity.getString(R.string.generic_login_err_msg);
            }
            DialogHelper.showError(flipboardActivity, this.activity.getString(R.string.generic_login_err_title), err, true);
        }
    }

    @Override
    public final void notifyFailure(String errorMessage) {
        this.activity.googleSsoHelper.clearToken(this.token);
        // Unlike the success path, the failure path closes the loading dialog itself before
        // choosing what to show.
        DialogHelper.dismissFragment(this.activity, "loading");
        // errorMessage must be non-null here, since equals is called on it.
        if (errorMessage.equals("418")) {
            DialogHelper.showMaintenance(this.activity);
            return;
        }
        FlipboardActivity flipboardActivity = this.activity;
        if (flipboardActivity != null && flipboardActivity.resumed) {
            String errMessage = flipboardActivity.getString(R.string.generic_login_err_msg);
            DialogHelper.showError(flipboardActivity, flipboardActivity.getString(R.string.generic_login_err_title), errMessage, true);
        }
    }
}
