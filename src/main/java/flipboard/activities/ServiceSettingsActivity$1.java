/*
 * Handles a tap on a boolean setting's checkbox. Unless the activity's manager reports that the
 * touch moved, it commits the checkbox state to the settings preferences under the field's name,
 * then writes the same value into the static field by reflection. If the reflective write fails,
 * the failure is only logged, and the preference has already been committed by then.
 */
package flipboard.activities;

import android.view.View;
import android.widget.CheckBox;

import flipboard.util.Log;

import java.lang.reflect.Field;

final class ServiceSettingsActivity$1 implements android.view.View.OnClickListener {
    final ServiceSettingsActivity activity;
    final Field field;
    final String name;
    final CheckBox box;

    ServiceSettingsActivity$1(ServiceSettingsActivity serviceSettingsActivity, String s, CheckBox checkbox, Field settingField) {
        super();
        activity = serviceSettingsActivity;
        name = s;
        box = checkbox;
        field = settingField;
    }

    @Override
    public final void onClick(View view) {
        // Once the touch has moved, a click only toggles the checkbox visually;
        // nothing is stored.
        if (!activity.manager.hasTouchMoved()) {
            activity.prefs2.edit().putBoolean(name, box.isChecked()).commit();
            try {
                // The null target only works for a static field, which matches how onCreate reads
                // these fields; any failure here lands in the catch below.
                field.setBoolean(null, box.isChecked());
            }
            catch (Exception exception) {
                Log.mainLog.warn("Failed to set setting %s to %s", new Object[] {
                    field, Boolean.valueOf(box.isChecked())
                });
            }
        }
    }
}
