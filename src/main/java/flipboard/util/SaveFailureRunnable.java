/*
 * Runs on the UI thread after a failed download or a failed save. It closes any open saving dialog
 * and shows a save-failed dialog whose retry and cancel buttons go to RetryDialogListener.
 * outerCallback supplies the activity and download, and failureHandler is the observer those
 * buttons hand to a new saving dialog or remove from the download.
 */
package flipboard.util;

import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.FlipboardDialogFragment;
import flipboard.io.DownloadTask;

/**
 * The runnable shown on fail to save the image.
 */
final class SaveFailureRunnable implements Runnable {
    final SaveImageCallback outerCallback;
    final DownloadTask failureHandler;

    SaveFailureRunnable(SaveImageCallback outerCallback, DownloadTask failureHandler) {
        this.outerCallback = outerCallback;
        this.failureHandler = failureHandler;
    }

    @Override
    public final void run() {
        // While the activity isn't resumed, no prompt appears, and the handler stays registered on
        // the download.
        if (outerCallback.activity.resumed) {
            // The lookup uses the same tag that showSavingDialog shows the progress dialog under.
            FlipboardDialogFragment saveImageDialog = (FlipboardDialogFragment) outerCallback.activity.getSupportFragmentManager().findFragmentByTag("saving_image");
            if (saveImageDialog != null) {
                saveImageDialog.dismiss();
            }
            BaseDialogFragment retryDialog = new BaseDialogFragment();
            retryDialog.setTitleRes(R.string.save_image_failed);
            retryDialog.cancelableOnTouchOutside = false;
            retryDialog.setPositiveTextRes(R.string.retry_button);
            retryDialog.setNegativeTextRes(R.string.cancel_button);
            retryDialog.callback = new RetryDialogListener(this);
            retryDialog.show(outerCallback.activity.getSupportFragmentManager(), "save_failed");
        }
    }
};
