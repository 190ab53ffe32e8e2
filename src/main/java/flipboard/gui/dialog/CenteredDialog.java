/*
 * A MaterialDialog that can only be made from a MaterialDialogBuilder. It sends setMessage to the
 * dialog's content text. When created, it becomes cancelable and clears the window flags that
 * block focus and input-method focus.
 */
package flipboard.gui.dialog;

import android.os.Bundle;
import android.view.WindowManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

/** A cancelable MaterialDialog whose window may take focus and show the keyboard. */
public final class CenteredDialog extends MaterialDialog {
    public static GravityEnum centeredGravity() {
        return GravityEnum.CENTER;
    }

    /**
     * Protected, so instances come from MaterialDialogBuilder.create in this package.
     */
    protected CenteredDialog(MaterialDialogBuilder builder) {
        super(builder);
    }

    @Override public final void setMessage(CharSequence content) {
        setContent(content);
    }

    @Override protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
