/*
 * A CheckBoxPreference whose row gets the app's normal typeface through FLPreference.applyTypeface
 * each time it is bound.
 */
package flipboard.gui.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Check box settings row drawn in the app's typeface.
 */
public class FLCheckBoxPreference extends CheckBoxPreference {

    public FLCheckBoxPreference(Context context) {
        super(context);
    }

    public FLCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Runs after super has bound the row, so the title and summary views already exist.
        FLPreference.applyTypeface(view);
    }
}
