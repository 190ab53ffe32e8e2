package flipboard.activities;

import android.view.View;
import android.widget.CheckBox;

/**
 * Saves a density checkbox into prefs3 under the row's key.
 */
final class DensityCheckListener implements View.OnClickListener {
    final DensitySettingsAdapter adapter;
    final DensityRow row;
    final CheckBox checkBox;

    DensityCheckListener(DensitySettingsAdapter densitySettingsAdapter, DensityRow densityRow, CheckBox checkBox) {
        adapter = densitySettingsAdapter;
        row = densityRow;
        this.checkBox = checkBox;
    }

    @Override  // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Once the touch has moved, the click is not saved, so the box falls back to the stored
        // value on the next bind.
        if (!adapter.activity.manager.hasTouchMoved()) {
            adapter.activity.prefs3.edit().putBoolean(row.prefKey, checkBox.isChecked()).commit();
        }
    }
}
