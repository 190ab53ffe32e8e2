/*
 * Holds one row of the density settings list. A row is either a header, or a titled row that may
 * carry a footer, an image URL and a checkbox bound to a boolean preference key with a default
 * value.
 */
package flipboard.activities;

class DensityRow {
    final SettingsDensityActivity activity;
    String imageUrl;
    String title;
    String footer;
    boolean hasCheckbox;
    boolean defaultChecked;
    String prefKey;
    boolean isHeader;

    /**
     * The dummy byte only selects this overload, which builds a header row. DensitySettingsAdapter
     * gives such rows view type 0 and the header layout.
     */
    DensityRow(SettingsDensityActivity settingsDensityActivity, String name, byte dummy) {
        activity = settingsDensityActivity;
        imageUrl = null;
        title = name;
        hasCheckbox = false;
        isHeader = true;
    }

    /**
     * Builds a plain, non-header row with no checkbox, footer, image or preference key; those
     * fields keep these values until assigned.
     */
    private DensityRow(SettingsDensityActivity settingsDensityActivity, String name, char dummy) {
        activity = settingsDensityActivity;
        imageUrl = null;
        title = name;
        footer = null;
        prefKey = null;
        hasCheckbox = false;
        defaultChecked = false;
    }

    DensityRow(SettingsDensityActivity settingsDensityActivity, String name) {
        this(settingsDensityActivity, name, '\0');
    }

    /**
     * DensitySettingsAdapter.getView reads the footer through this method, and a null result hides
     * the footer view.
     */
    String getFooter() {
        return footer;
    }

    void refresh() {
    }
}
