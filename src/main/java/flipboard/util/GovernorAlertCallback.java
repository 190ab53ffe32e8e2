/*
 * Dialog callback for the governor alert. Only the neutral button is customized, and it runs the
 * inherited handling before its own action.
 */
package flipboard.util;

import flipboard.gui.dialog.ForwardingDialogCallbacks;

final class GovernorAlertCallback extends ForwardingDialogCallbacks {
    final GovernorAlertRunnable parent;
    GovernorAlertCallback(GovernorAlertRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onNeutral(android.support.v4.app.DialogFragment dialog) {
        super.onNeutral(dialog);
        // The neutral button opens help at the alert's link.
        HelpshiftHelper.openHelp(parent.owner.activity, parent.item.alertLink);
    }
}
