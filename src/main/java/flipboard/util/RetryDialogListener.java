/*
 * Handles the save-failed dialog's buttons. Retry raises the failure handler's priority and shows
 * the saving dialog again. Cancel, or backing out of the dialog, removes the handler from the
 * download.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ForwardingDialogCallbacks;

final class RetryDialogListener extends ForwardingDialogCallbacks {
    final SaveFailureRunnable parent;

    RetryDialogListener(SaveFailureRunnable parent) {
        this.parent = parent;
    }

    /**
     * The prefix ++ updates the shared timeoutMs field first, so successive retries pass 501, then
     * 502.
     */
    @Override
    public final void onPositive(DialogFragment dialog) {
        // Retry work
        parent.failureHandler.setPriority(++parent.outerCallback.timeoutMs);
        // No new download is enqueued: the handler is still observing the existing download,
        // because the failure path never removed it.
        if (parent.outerCallback.download != null) {
            ImageSaver.showSavingDialog(parent.outerCallback.activity, parent.outerCallback.download, parent.failureHandler);
        }
    }

    @Override
    public final void onNegative(DialogFragment dialog) {
        // After removal, nothing more is saved for this request.
        if (parent.outerCallback.download != null) {
            parent.outerCallback.download.removeObserver(parent.failureHandler);
        }
    }

    @Override
    public final void onCancel(DialogFragment dialog) {
        if (parent.outerCallback.download != null) {
            parent.outerCallback.download.removeObserver(parent.failureHandler);
        }
    }
}
