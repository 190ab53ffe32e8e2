/*
 * Opens a single-choice dialog for an enum-typed setting row. It reads the field's current value,
 * builds one label per enum constant through describeValue, and preselects the constant equal to
 * the current value. It then hands the constants array to ServiceSettingsActivity$2$1, which saves
 * the pick and updates this row's valueView.
 */
package flipboard.activities;

import android.view.View;

import flipboard.gui.TextDisplay;
import flipboard.gui.dialog.DialogBuilder;

import java.lang.reflect.Field;

final class ServiceSettingsActivity$2
    implements android.view.View.OnClickListener {
    final ServiceSettingsActivity activity;
    final Field field;
    final String name;
    final Class type;
    final TextDisplay valueView;

    ServiceSettingsActivity$2(ServiceSettingsActivity serviceSettingsActivity, Field settingField, Class settingType, String s, TextDisplay valueText) {
        super();
        activity = serviceSettingsActivity;
        field = settingField;
        type = settingType;
        name = s;
        valueView = valueText;
    }

    @Override
    public final void onClick(View view) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(activity.lookupLabel(field.getName()));
        Object currentValue = ServiceSettingsActivity.readFieldValue(field);
        Object enumConstants[] = type.getEnumConstants();
        String labels[] = new String[enumConstants.length];
        // Stays at the first constant when nothing matches, for example when readFieldValue failed
        // and returned its fallback string.
        int selectedIndex = 0;
        for (int i = 0; i < enumConstants.length; i++) {
            // Reference equality is enough because each enum constant exists exactly once.
            if (enumConstants[i] == currentValue) {
                selectedIndex = i;
            }
            labels[i] = activity.describeValue(type, enumConstants[i]);
        }

        builder.setSingleChoiceItems(labels, selectedIndex, new ServiceSettingsActivity$2$1(this, enumConstants));
        activity.showDialogBuilder(builder);
    }
}
