/*
 * Runs after a failed sign-in. It uses the callback's parentActivity for both dialog calls and the
 * callback's activity only to look up the error strings.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.service.DialogHelper;

/**
 * The native sign-in failed: the progress dialog goes and the error is shown, leaving the form open
 * for another try.
 */
final class ServiceLoginActivity$1$2 implements Runnable {
    final ServiceLoginActivity$1 callback;

    ServiceLoginActivity$1$2(ServiceLoginActivity$1 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The "authenticating" dialog is dismissed before the error appears, so the two are never
        // shown together; the tag has to match the one used to show it.
        DialogHelper.dismissFragment(this.callback.parentActivity, "authenticating");
        ServiceLoginActivity activity = this.callback.activity;
        DialogHelper.showError(this.callback.parentActivity, activity.getString(R.string.generic_login_err_title),
                activity.getString(R.string.generic_login_err_msg), false);
    }
}
