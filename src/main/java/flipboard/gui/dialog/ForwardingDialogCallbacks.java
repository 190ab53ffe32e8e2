/*
 * Implements DialogCallbacks by passing each of the six events to a delegate, and does nothing for
 * any event while delegate is null. Subclasses can override single events and call super to keep
 * forwarding.
 */
package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

import flipboard.toolbox.ToolboxBase;

/**
 * Passes each dialog callback on to a delegate, if one is set.
 * @see FlipboardDialogFragment#callback
 */
public abstract class ForwardingDialogCallbacks extends ToolboxBase implements DialogCallbacks {
    /**
     * Package-visible and unset by default, so every event is dropped until code in this package
     * assigns it.
     */
    DialogCallbacks delegate = null;

    @Override
    public void onPositive(DialogFragment fragment) {
        if (delegate != null) {
            delegate.onPositive(fragment);
        }
    }

    @Override
    public void onNegative(DialogFragment fragment) {
        if (delegate != null) {
            delegate.onNegative(fragment);
        }
    }

    @Override
    public void onNeutral(DialogFragment fragment) {
        if (delegate != null) {
            delegate.onNeutral(fragment);
        }
    }

    @Override
    public void onItemClick(DialogFragment fragment, int position) {
        if (delegate != null) {
            delegate.onItemClick(fragment, position);
        }
    }

    @Override
    public void onCancel(DialogFragment fragment) {
        if (delegate != null) {
            delegate.onCancel(fragment);
        }
    }

    @Override
    public void onDismiss(DialogFragment fragment) {
        if (delegate != null) {
            delegate.onDismiss(fragment);
        }
    }
}
