/*
 * Builds the density row for one section. Its footer labels the section's override, showing null
 * as the same-as-everywhere label, and selecting it opens the density dialog bound to that
 * section, so the choice is stored on the section's TOC entry.
 */
package flipboard.activities;

import flipboard.service.Section;

final class SettingsDensityActivity$2 extends DensityRow {
    final SettingsDensityActivity activity;
    final String overrideType;
    final Section section;

    SettingsDensityActivity$2(SettingsDensityActivity settingsdensityactivity, String s, String s1, Section s2) {
        super(settingsdensityactivity, s);
        activity = settingsdensityactivity;
        overrideType = s1;
        section = s2;
    }

    @Override
    final String getFooter() {
        String text = SettingsDensityActivity.labelForDensity(overrideType, false);
        return text;
    }

    @Override
    public final void refresh() {
        activity.showDensityDialog(section, overrideType);
    }
}
