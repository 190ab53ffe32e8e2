package flipboard.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.c_2;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * Configures your CenteredDialog.
 */
public final class MaterialDialogBuilder extends c_2 {

    /**
     * Button listeners are plain DialogInterface listeners, adapted to the library callback in
     * create().
     */
    DialogInterface.OnClickListener positiveListener = null;
    DialogInterface.OnClickListener negativeListener = null;
    DialogInterface.OnClickListener neutralListener = null;

    @Override public final MaterialDialog j() {
        return create();
    }

    public MaterialDialogBuilder(Context context) {
        super(context);

        a(FlipboardManager.sharedInstance.mediumTypeface, FlipboardManager.sharedInstance.normalTypeface);

        // Link blue is used for both of these colours.
        c(context.getResources().getColor(R.color.link_blue));
        d(context.getResources().getColor(R.color.link_blue));
    }

    /**
     * A button callback is installed only when at least one listener is set. A button that has no
     * listener dismisses the dialog only when F is false.
     */
    public final CenteredDialog create() {
        if (positiveListener != null || negativeListener != null || neutralListener != null) {
            a(new com.afollestad.materialdialogs.d() {
                @Override public void a(MaterialDialog dialog) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else if (!F) {
                        dialog.dismiss();
                    }
                }

                @Override public void b(MaterialDialog dialog) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else if (!F) {
                        dialog.dismiss();
                    }
                }

                @Override public void c(MaterialDialog dialog) {
                    if (neutralListener != null) {
                        neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                    } else if (!F) {
                        dialog.dismiss();
                    }
                }
            });
        }

        return new CenteredDialog(this);
    }

}
