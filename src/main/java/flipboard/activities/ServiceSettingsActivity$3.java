/*
 * Confirms sign-out from the service settings screen. On the positive button it finishes the
 * activity, then asks the shared manager to remove the account named by the activity's accountId.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.service.FlipboardManager;

final class ServiceSettingsActivity$3 extends ForwardingDialogCallbacks {
    final ServiceSettingsActivity activity;

    ServiceSettingsActivity$3(ServiceSettingsActivity serviceSettingsActivity) {
      super();
      activity = serviceSettingsActivity;
    }

    @Override
    public final void onPositive(DialogFragment dialog) {
        activity.finish();
        FlipboardManager.sharedInstance.removeAccount(activity.accountId);
    }
}
