/*
 * Lists display-density settings: one row for the user-wide override and, when the target section
 * has a TOC entry, one row for that section. Tapping a row calls its refresh, which opens
 * showDensityDialog with parallel lists of labels and stored override values. The dialog callback
 * saves the pick and rebuilds the rows. loadItems also reruns after an activity result with code
 * 10.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsDensityActivity extends FlipboardActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Replaced on every loadItems call, so every caller notifies the adapter afterwards.
     */
    ArrayList<DensitySection> items;
    DensitySettingsAdapter adapter;
    SharedPreferences prefs3;


    /**
     * Maps a stored override to its label. Null means no override: it shows the automatic label
     * when autoDefault is true (user-wide row) and the same-as-everywhere label when it is false
     * (section row). HIGH and LOW get their own labels, and any other value, including
     * SMART_DENSITY, also shows the automatic label.
     */
    public static String labelForDensity(String type, boolean autoDefault) {
        String highText = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_high_density);
        String lowText = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_low_density);
        String autoText = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_auto_density);
        String sameAsGlobalText = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_same_as_everywhere);
        String text = autoText;
        if (type == null) {
            if (!autoDefault) {
                text = sameAsGlobalText;
            }
        } else if (type.equals(Section.HIGH_DENSITY)) {
            text = highText;
        } else if (type.equals(Section.LOW_DENSITY)) {
            text = lowText;
        }
        return text;
    }

    @Override
    public final String getScreenName() {
        return "settings_density";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            setContentView(R.layout.settings_screen);
            getToolbar().setTitle(getText(R.string.settings_vc_title));
            ListView list = (ListView) findViewById(R.id.settings_listview);
            prefs3 = getSharedPreferences("flipboard_settings", 0);
            loadItems();
            adapter = new DensitySettingsAdapter(this, (byte) 0);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
        }
    }

    final void loadItems() {
        items = new ArrayList();
        DensitySection section = new DensitySection(this, getString(R.string.prominence_override_density_display));
        items.add(section);
        // Reads the override from a copy of the user state; writes happen through syncUserState in
        // the dialog callback.
        String globalOverrideType = FlipboardManager.sharedInstance.currentUser.copyUserState().state.data.prominenceOverrideType;
        DensityRow globalRow = new SettingsDensityActivity$1(this, FlipboardApplication.instance.getResources().getString(R.string.prominence_override_density_global), globalOverrideType);
        section.rows.add(globalRow);
        String filterSid = getIntent().getExtras().getString("sid");
        String sid = filterSid;
        // Without a "sid" extra, the row targets a fixed remote id instead.
        if (filterSid == null) {
            sid = "auth/flipboard/coverstories";
        }
        Section currentSection = FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(sid);
        // The section row is added only when the user has the section and it has a TOC entry,
        // because the override is stored there.
        if (currentSection != null && currentSection.tocSection != null) {
            String overrideType = currentSection.tocSection.prominenceOverrideType;
            DensityRow sectionRow = new SettingsDensityActivity$2(this, Format.format(FlipboardApplication.instance.getResources().getString(R.string.prominence_override_density_section), currentSection.getTitle()), overrideType, currentSection);
            section.rows.add(sectionRow);
        }
    }

    final void showDensityDialog(Section section, String currentOverrideType) {
        BaseDialogFragment fragment = new BaseDialogFragment();
        String[] options = null;
        String highText = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_high_density);
        String lowText = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_low_density);
        String autoText = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_auto_density);
        String sameAsGlobalText = FlipboardApplication.instance.getResources().getString(R.string.prominence_override_same_as_everywhere);
        List<String> options2 = null;
        if (section != null) {
            // Labels and values are parallel, so label i stores value i. The section list has an
            // extra null entry meaning same as global, so its automatic option stores
            // SMART_DENSITY explicitly. The user list stores null for automatic.
            options = new String[]{sameAsGlobalText, autoText, highText, lowText};
            options2 = Arrays.asList(new String[]{null, Section.SMART_DENSITY, Section.HIGH_DENSITY, Section.LOW_DENSITY});
        } else {
            options = new String[]{autoText, highText, lowText};
            options2 = Arrays.asList(new String[]{null, Section.HIGH_DENSITY, Section.LOW_DENSITY});
        }
        // A value missing from the list gives -1; for example, a user-wide value of SMART_DENSITY
        // has no entry there. The callback then treats any pick as a change.
        int currentIndex = options2.indexOf(currentOverrideType);
        fragment.setChoiceItems(options, currentIndex);
        fragment.title = FlipboardApplication.instance.getString(R.string.prominence_override_density_display);
        // currentIndex is passed along so the callback can skip saving when the same option is
        // picked again.
        fragment.callback = new SettingsDensityActivity$3(this, currentIndex, section, options2);
        fragment.show(getSupportFragmentManager(), "display_options");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        // The tapped row decides which dialog opens, through its own refresh.
        adapter.getRowAt(i).refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10 reloads the rows; other results leave the list as it is.
        if (resultCode == 10) {
            loadItems();
            adapter.notifyDataSetChanged();
        }
    }
}
