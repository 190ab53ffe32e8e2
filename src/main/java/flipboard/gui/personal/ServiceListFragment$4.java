/*
 * Confirms removal of the disabled Google Reader service: the positive button closes the dialog,
 * removes the account for the fragment's serviceId and finishes the hosting activity.
 */
package flipboard.gui.personal;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.service.FlipboardManager;

final class ServiceListFragment$4 extends ForwardingDialogCallbacks {
    final ServiceListFragment fragment;

    ServiceListFragment$4(ServiceListFragment fragment) {
        this.fragment = fragment;
    }

    public final void onPositive(DialogFragment dialog) {
        dialog.dismiss();
        FlipboardManager.sharedInstance.removeAccount(this.fragment.serviceId);
        this.fragment.getActivity().finish();
    }
}
