/*
 * Serves as the progress dialog's callback in EditMagazineFragment.saveMagazine. On cancel it only
 * dismisses that dialog and does not touch the pending update request.
 */
package flipboard.activities;

import flipboard.gui.dialog.ForwardingDialogCallbacks;

final class EditCancelListener extends ForwardingDialogCallbacks {
    final EditMagazineFragment fragment;

    EditCancelListener(EditMagazineFragment editMagazineFragment) {
        super();
        fragment = editMagazineFragment;
    }

    @Override
    public final void onCancel(android.support.v4.app.DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }
}
