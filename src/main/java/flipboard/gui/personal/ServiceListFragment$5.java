/*
 * Confirms signing out of the flipboard account: the positive button closes the dialog and
 * finishes the captured activity. The first-run restart is then requested with the fragment's
 * current activity, after the captured one has been told to finish.
 */
package flipboard.gui.personal;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.service.FlipboardManager;

final class ServiceListFragment$5 extends ForwardingDialogCallbacks {
    final ServiceListFragment fragment;
    final FlipboardActivity activity;

    ServiceListFragment$5(ServiceListFragment fragment, FlipboardActivity flipboardActivity) {
        this.fragment = fragment;
        this.activity = flipboardActivity;
    }

    public final void onPositive(DialogFragment dialog) {
        dialog.dismiss();
        this.activity.finish();
        FlipboardManager.sharedInstance.restartToFirstRun((FlipboardActivity) this.fragment.getActivity());
    }
}
