/*
 * Applies a pick from an enum setting's single-choice dialog. It stores the chosen constant's
 * toString under the field name in preferences, sets the static field to the constant itself,
 * closes the dialog and refreshes the row's value text.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.util.Log;

final class ServiceSettingsActivity$2$1
    implements android.content.DialogInterface.OnClickListener {
    final ServiceSettingsActivity$2 parent;
    final Object constants[];

    ServiceSettingsActivity$2$1(ServiceSettingsActivity$2 rowListener, Object values[]) {
        super();
        parent = rowListener;
        constants = values;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // Index i matches the labels array, because both were built from the same enum-constant
        // order in ServiceSettingsActivity$2.
        Object obj = constants[i];
        parent.activity.prefs2.edit().putString(parent.name, obj.toString()).commit();
        try {
            parent.field.set(null, obj);
        }
        catch (Exception exception) {
            Log.mainLog.warn("Failed to set setting %s to %s", new Object[] {
                parent.field, obj
            });
        }
        parent.activity.dismissDialogSafely(dialoginterface);
        // The row text is updated even if the reflective set above failed and was only logged.
        parent.valueView.setText(parent.activity.describeValue(parent.type, obj));
    }
}
