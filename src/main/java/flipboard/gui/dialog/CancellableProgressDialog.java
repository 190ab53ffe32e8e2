/*
 * Shows a progress dialog with a text message and a dismiss button that callers may reveal.
 * Construction inflates the layout, sets the message and marks the dialog cancelable. show always
 * posts the real show to the UI thread through FlipboardManager, then adjusts the window's
 * position and gravity.
 */
package flipboard.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.ColorUtil;
import flipboard.util.Log;

public final class CancellableProgressDialog extends android.app.Dialog {
    /**
     * Package-visible so ProgressDialogFragment can make it visible and wire it to cancel.
     */
    final ImageButton dismissButton;
    private final TextView messageView;
    /**
     * In each of these three fields, -1 marks the value as not set.
     */
    protected int yOffset = -1;
    protected int xOffset = -1;
    protected int gravity = -1;

    public CancellableProgressDialog(Activity context, String message) {
        super(context, R.style.ProgressDialog);
        setContentView(R.layout.progress_layout);
        messageView = (TextView) findViewById(R.id.text);
        setMessage(message);
        dismissButton = (ImageButton) findViewById(R.id.dimiss_button);
        // On Lollipop and later the indeterminate spinner is tinted white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ProgressBar) findViewById(R.id.progress_bar)).getIndeterminateDrawable().setColorFilter(ColorUtil.getColorFilter(Color.WHITE));
        }
        setCancelable(true);
    }

    public CancellableProgressDialog(final Activity context, int messageId) {
        this(context, context.getResources().getString(messageId));
    }

    public final void setMessage(String message) {
        messageView.setText(message);
    }

    @Override public final void show() {
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
            @Override public void run() {
                try {
                    // The dialog must be shown before its window attributes can be read and
                    // changed.
                    CancellableProgressDialog.super.show();
                    WindowManager.LayoutParams wmlp = CancellableProgressDialog.this.getWindow().getAttributes();
                    if (CancellableProgressDialog.this.yOffset == -1) {
                        // Default vertical placement shifts the window up by a quarter of the
                        // display height; for example, a display 1920 pixels high gives y = -480.
                        wmlp.y = -((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() / 4;
                    }

                    if (xOffset != -1) {
                        wmlp.x = xOffset;
                    }

                    // Gravity replaces the window's default only when set, and setAttributes below
                    // applies all the changes at once.
                    if (gravity != -1) {
                        wmlp.gravity = gravity;
                    }
                    getWindow().setAttributes(wmlp);
                } catch (IllegalStateException | WindowManager.BadTokenException e) {
                    Log log = Log.mainLog;
                }
            }
        });
    }
}
