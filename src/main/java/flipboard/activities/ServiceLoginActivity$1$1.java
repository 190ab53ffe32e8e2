/*
 * Runs on the UI thread after a native username-and-password login succeeds. It closes the
 * authenticating dialog, shows a success banner with a check icon, and passes the returned user
 * info to the activity's completeLogin, which records the login and adds the service section.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.model.UserInfo;
import flipboard.service.DialogHelper;

final class ServiceLoginActivity$1$1 implements Runnable {
    final ServiceLoginActivity$1 callback;
    final UserInfo userInfo;

    ServiceLoginActivity$1$1(ServiceLoginActivity$1 callback, UserInfo userInfo) {
        this.callback = callback;
        this.userInfo = userInfo;
    }

    @Override
    public final void run() {
        DialogHelper.dismissFragment(this.callback.parentActivity, "authenticating");
        this.callback.activity.getMessageBanner().showWithIcon(R.drawable.progress_check, this.callback.activity.getString(R.string.native_sign_in_progress_login_succeeded));
        Bundle b = new Bundle();
        b.putString("from", this.callback.activity.contentDiscoveryFromSource);
        this.callback.activity.completeLogin(this.userInfo.get());
    }
}
