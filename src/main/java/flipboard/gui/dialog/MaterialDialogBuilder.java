/*
 * Extends the library's dialog builder so that create and build return a CenteredDialog. The
 * constructor sets the app typefaces and colours the positive and negative buttons link blue.
 * DialogBuilder stores plain DialogInterface listeners in the three fields, and create folds them
 * into a single library button callback just before it makes the dialog.
 */
package flipboard.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * Configures your CenteredDialog.
 */
public final class MaterialDialogBuilder extends MaterialDialog.Builder {

    /**
     * Each listener receives the dialog and the matching DialogInterface BUTTON_ constant as
     * which.
     */
    DialogInterface.OnClickListener positiveListener = null;
    DialogInterface.OnClickListener negativeListener = null;
    DialogInterface.OnClickListener neutralListener = null;

    /**
     * Routes the library's build through create, so the stored listeners are installed on either
     * path.
     */
    @Override public final MaterialDialog build() {
        return create();
    }

    public MaterialDialogBuilder(Context context) {
        super(context);

        typeface(FlipboardManager.sharedInstance.mediumTypeface, FlipboardManager.sharedInstance.normalTypeface);

        positiveColor(context.getResources().getColor(R.color.link_blue));
        negativeColor(context.getResources().getColor(R.color.link_blue));
    }

    /**
     * A button callback is installed only when at least one listener is set. A button that has no
     * listener dismisses the dialog only when autoDismiss is false.
     */
    public final CenteredDialog create() {
        // With all three null, no callback is set and the library's default button handling stays.
        if (positiveListener != null || negativeListener != null || neutralListener != null) {
            callback(new MaterialDialog.ButtonCallback() {
                @Override public void onPositive(MaterialDialog dialog) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else if (!autoDismiss) {
                        dialog.dismiss();
                    }
                }

                @Override public void onNegative(MaterialDialog dialog) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else if (!autoDismiss) {
                        dialog.dismiss();
                    }
                }

                @Override public void onNeutral(MaterialDialog dialog) {
                    if (neutralListener != null) {
                        neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                    } else if (!autoDismiss) {
                        dialog.dismiss();
                    }
                }
            });
        }

        // The dialog is made from this builder, so callback must be set before this line.
        return new CenteredDialog(this);
    }

}
