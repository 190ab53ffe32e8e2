/*
 * A cancelable dialog with a message and a determinate progress bar from 0 to 100, tinted white;
 * callers update it through setProgress.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.util.ColorUtil;

public final class PercentProgressDialog extends Dialog {
    private final ProgressBar progressBar;

    public PercentProgressDialog(Context context, String message) {
        super(context, R.style.ProgressDialog);
        setContentView(R.layout.progress_bar_layout);
        ((TextView) findViewById(R.id.text)).setText(message);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);
        progressBar.getProgressDrawable().setColorFilter(ColorUtil.getColorFilter(Color.WHITE));

        setCancelable(true);
    }

    public final void setProgress(int progress) {
        // Takes a value in the 0 to 100 range set in the constructor; for example, 45 fills 45
        // percent of the bar.
        progressBar.setProgress(progress);
    }
}
