/*
 * Wraps a CancellableProgressDialog showing the inherited message in a retained dialog fragment,
 * and can reveal its dismiss button.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

public final class ProgressDialogFragment extends FlipboardDialogFragment {
    public boolean showDismissButton;

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CancellableProgressDialog dialog = new CancellableProgressDialog(getActivity(), message);
        if (showDismissButton) {
            dialog.dismissButton.setVisibility(View.VISIBLE);
            dialog.dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Uses cancel rather than dismiss, so the fragment's onCancel reports to the
                    // callback before the dismiss does.
                    dialog.cancel();
                }
            });
        }
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        return dialog;
    }
}
