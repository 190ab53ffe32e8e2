/*
 * Posted by saveMagazine with a 500 ms delay to show the progress dialog under the tag
 * editing_magazine; the save result runnables cancel it when the response arrives first.
 */
package flipboard.activities;

import flipboard.gui.dialog.ProgressDialogFragment;

final class ShowProgressRunnable implements Runnable {
    final ProgressDialogFragment dialog;
    final EditMagazineFragment fragment;

    ShowProgressRunnable(EditMagazineFragment editMagazineFragment, ProgressDialogFragment progressDialogFragment) {
        fragment = editMagazineFragment;
        dialog = progressDialogFragment;
    }

    @Override
    public final void run() {
        dialog.show(fragment.activity.getSupportFragmentManager(), "editing_magazine");
    }
}
