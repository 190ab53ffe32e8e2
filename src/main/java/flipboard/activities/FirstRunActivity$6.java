/*
 * Callbacks for the smartlink message dialog shown in onResume. On dismissal they schedule the
 * compatibility check with a delay of 300, which onResume skipped while the dialog was up.
 */
package flipboard.activities;

import flipboard.gui.dialog.ForwardingDialogCallbacks;

final class FirstRunActivity$6 extends ForwardingDialogCallbacks {
    final FirstRunActivity activity;

    FirstRunActivity$6(FirstRunActivity firstRunActivity) {
        activity = firstRunActivity;
    }

    @Override
    public final void onDismiss(android.support.v4.app.DialogFragment dialogFragment) {
        super.onDismiss(dialogFragment);
        activity.scheduleCompatibilityCheck(300);
    }
}
