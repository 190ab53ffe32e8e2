/*
 * Builds the user-wide density row. Its footer labels the user's override, showing null as the
 * automatic label, and selecting it opens the density dialog with no section, so the choice goes
 * to the user state.
 */
package flipboard.activities;

final class SettingsDensityActivity$1 extends DensityRow {
    final SettingsDensityActivity activity;
    final String overrideType;

    SettingsDensityActivity$1(SettingsDensityActivity settingsdensityactivity, String s, String s1) {
        super(settingsdensityactivity, s);
        activity = settingsdensityactivity;
        overrideType = s1;
    }

    @Override
    final String getFooter() {
        String text = SettingsDensityActivity.labelForDensity(overrideType, true);
        return text;
    }

    @Override
    public final void refresh() {
        activity.showDensityDialog(null, overrideType);
    }
}
