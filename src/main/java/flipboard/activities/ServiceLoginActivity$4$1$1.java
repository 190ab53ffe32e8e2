/*
 * Dialog callback passed to the limited-access alert. When the alert is dismissed, it continues
 * the flow by opening the new section and finishing the login activity.
 */
package flipboard.activities;

import flipboard.gui.dialog.ForwardingDialogCallbacks;

final class ServiceLoginActivity$4$1$1 extends ForwardingDialogCallbacks {
    final ServiceLoginActivity$4$1 runnable;

    ServiceLoginActivity$4$1$1(ServiceLoginActivity$4$1 runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onDismiss(android.support.v4.app.DialogFragment dialogFragment) {
        ServiceLoginActivity$4.openSectionAndFinish(this.runnable.listener);
    }
}
