/*
 * Groups density rows under one heading. The constructor puts a header row made from the name
 * first, and DensitySettingsAdapter flattens the rows across all sections.
 */
package flipboard.activities;

import java.util.ArrayList;

final class DensitySection {
    final SettingsDensityActivity activity;
    ArrayList<DensityRow> rows;

    public DensitySection(SettingsDensityActivity settingsDensityActivity, String s) {
        activity = settingsDensityActivity;
        rows = new ArrayList<>();
        rows.add(new DensityRow(settingsDensityActivity, s, (byte) 0));
    }
}
