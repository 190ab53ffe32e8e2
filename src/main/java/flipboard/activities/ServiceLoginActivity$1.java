/*
 * Receives the result of the native LoginTask started in onNativeSubmitClicked. Each outcome posts
 * its own Runnable through the manager, so the dialog and banner work always runs on the UI
 * thread.
 */
package flipboard.activities;

import flipboard.model.UserInfo;
import flipboard.service.UserInfoCallback;

final class ServiceLoginActivity$1 extends UserInfoCallback {
    final ServiceLoginActivity activity;
    /**
     * onNativeSubmitClicked passes the same object here and as the activity; the success Runnable
     * uses this field to dismiss the authenticating dialog.
     */
    final FlipboardActivity parentActivity;

    ServiceLoginActivity$1(ServiceLoginActivity serviceLoginActivity, FlipboardActivity flipboardActivity) {
        this.activity = serviceLoginActivity;
        this.parentActivity = flipboardActivity;
    }

    @Override
    public final void notifySuccess(UserInfo userInfo) {
        this.activity.manager.runOnUiThread(new ServiceLoginActivity$1$1(this, userInfo));
    }

    @Override
    public final void notifyError(int errorCode, String errorMessage) {
        this.activity.manager.runOnUiThread(new ServiceLoginActivity$1$2(this));
    }
}
