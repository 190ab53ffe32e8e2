/*
 * Receives the result of the magazine update request. It hands success and failure to
 * SaveSuccessRunnable and SaveFailureRunnable through runOnUiThread, keeping the delayed progress
 * runnable and the dialog so those runnables can cancel and dismiss them.
 */
package flipboard.activities;

import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.service.ResultCallback2;
import flipboard.util.Log;

final class SaveMagazineCallback implements ResultCallback2 {
    final EditMagazineFragment fragment;
    final Runnable runnable;
    final ProgressDialogFragment progressDialog;

    SaveMagazineCallback(EditMagazineFragment editMagazineFragment, Runnable runnable1, ProgressDialogFragment progressDialogFragment) {
        fragment = editMagazineFragment;
        runnable = runnable1;
        progressDialog = progressDialogFragment;
    }

    @Override
    public final void notifySuccess(Object data) {
        Log log = FlipboardActivity.activitiesLog;
        fragment.flipboardManager.runOnUiThread(new SaveSuccessRunnable(this));
    }

    @Override
    public final void notifyFailure(String message) {
        Log log = FlipboardActivity.activitiesLog;
        // The failure runnable is posted only while the fragment still has an activity.
        if (fragment.activity != null) {
            fragment.flipboardManager.runOnUiThread(new SaveFailureRunnable(this));
        }
    }
}
