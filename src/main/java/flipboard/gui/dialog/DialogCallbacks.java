/*
 * Lists the events a FlipboardDialogFragment reports: the three button presses, a tap on a list
 * position, and cancel or dismiss, each with the fragment that raised it.
 */
package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Callbacks for FlipboardDialogFragments.
 * @see FlipboardDialogFragment#callback
 */
public interface DialogCallbacks {
    void onPositive(DialogFragment fragment);

    void onNegative(DialogFragment fragment);

    void onNeutral(DialogFragment fragment);

    void onItemClick(DialogFragment fragment, int position);

    void onCancel(DialogFragment fragment);

    void onDismiss(DialogFragment fragment);
}
