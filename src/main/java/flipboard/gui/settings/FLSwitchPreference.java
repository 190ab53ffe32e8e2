/*
 * A SwitchPreference that reuses FLPreference.applyTypeface after each bind, so its title and
 * summary match the other settings rows.
 */
package flipboard.gui.settings;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Switch settings row drawn in the app's typeface.
 */
public class FLSwitchPreference extends SwitchPreference {

    public FLSwitchPreference(Context context) {
        super(context);
    }

    public FLSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Must follow super.onBindView, which fills the row's views first.
        FLPreference.applyTypeface(view);
    }
}
