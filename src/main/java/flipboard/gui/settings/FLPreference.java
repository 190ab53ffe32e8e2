/*
 * A preference row whose title and summary are drawn in the app's normal typeface on every bind.
 * applyTypeface is shared with the checkbox and switch rows, so all three kinds of row look the
 * same.
 */
package flipboard.gui.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import flipboard.service.FlipboardManager;

/**
 * Plain settings row drawn in the app's typeface.
 */
public class FLPreference extends Preference {

    public FLPreference(Context context) {
        super(context);
    }

    public FLPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        applyTypeface(view);
    }

    /**
     * Sets the app's normal typeface on the title and summary of a bound preference row.
     */
    static void applyTypeface(View view) {
        TextView title = (TextView) view.findViewById(android.R.id.title);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        // Either text view may be missing from a row layout, so each one is set only when it is
        // found.
        if (title != null) {
            title.setTypeface(FlipboardManager.sharedInstance.normalTypeface);
        }
        if (summary != null) {
            summary.setTypeface(FlipboardManager.sharedInstance.normalTypeface);
        }
    }
}
