/*
 * Backs the title and description edit dialogs. A positive press copies valid text into the
 * preference's summary, which saveMagazine later reads as the edited value; invalid text shakes
 * the field and keeps the dialog open. Dismissal hides the keyboard.
 */
package flipboard.activities;

import android.preference.Preference;

import flipboard.gui.FLEditText;
import flipboard.gui.dialog.EditTextDialog;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.toolbox.ViewUtil;

final class EditDialogCallback extends ForwardingDialogCallbacks {
    final EditTextDialog dialog;
    final Preference preference;
    final EditMagazineFragment fragment;

    EditDialogCallback(EditMagazineFragment editMagazineFragment, EditTextDialog editTextDialog, Preference preference1) {
        super();
        fragment = editMagazineFragment;
        dialog = editTextDialog;
        preference = preference1;
    }

    @Override
    public final void onPositive(android.support.v4.app.DialogFragment dialogFragment) {
        // Without an edit text, the positive press does nothing and the dialog stays open.
        FLEditText fLEditText = dialog.editText;
        if (fLEditText != null) {
            if (fLEditText.isValid()) {
                // This summary is the working copy that saveMagazine writes into the magazine.
                preference.setSummary(dialog.editText.getText().toString());
                dialogFragment.dismiss();
            } else {
                ViewUtil.shake(fLEditText).start();
            }
        }
    }

    @Override
    public final void onNegative(android.support.v4.app.DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }

    @Override
    public final void onDismiss(android.support.v4.app.DialogFragment dialogFragment) {
        ViewUtil.hideKeyboard(fragment.getActivity());
    }
}
