/*
 * Shows a list whose auto-update row opens a single-choice dialog of update intervals. The picked
 * interval is saved to prefs at once and the list is redrawn. The stored value is the enum
 * constant's name, read back with a fallback to hourly.
 */
package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.ForwardingDialogCallbacks;

/**
 * Settings of the Daydream (screen saver): how often its stories update, kept in the app prefs
 * under "daydream_update_type".
 */
public class FlipboardDreamSettings extends FlipboardActivity implements AdapterView.OnItemClickListener {
    /**
     * The order matters: each ordinal indexes updateOptions and the dialog's rows, and the
     * dialog's index maps back through values().
     */
    enum UpdateType {
        manual,
        hourly,
        daily
    }

    static final String PREF_UPDATE_TYPE = "daydream_update_type";

    /** The label of each UpdateType, in the same order. */
    final int[] updateOptions = {R.string.widget_config_manually, R.string.widget_config_hourly, R.string.widget_config_daily};
    UpdateType updateType;
    SettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateType = readUpdateType();
        adapter = new SettingsAdapter(this);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    final UpdateType readUpdateType() {
        try {
            // A missing value defaults to hourly. A stored name that matches no constant makes
            // valueOf throw, and that case also falls back to hourly.
            return UpdateType.valueOf(manager.prefs.getString(PREF_UPDATE_TYPE, UpdateType.hourly.name()));
        } catch (IllegalArgumentException e) {
            return UpdateType.hourly;
        }
    }

    /** The auto-update row offers the choices; the one picked is saved at once. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row at position 1 reacts; the other rows do nothing here.
        if (position != 1) {
            return;
        }
        String[] choices = new String[updateOptions.length];
        for (int i = 0; i < choices.length; i++) {
            choices[i] = getString(updateOptions[i]);
        }
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setTitleRes(R.string.settings_daydream_auto_update);
        // The current interval is preselected by its ordinal; for example, daily is row 2.
        dialog.setChoiceItems(choices, updateType.ordinal());
        dialog.callback = new ForwardingDialogCallbacks() {
            @Override
            public void onItemClick(DialogFragment fragment, int which) {
                updateType = UpdateType.values()[which];
                // apply updates the preferences in memory at once and writes to disk later; the
                // field is set first, so the redraw shows the new choice.
                manager.prefs.edit().putString(PREF_UPDATE_TYPE, updateType.name()).apply();
                adapter.notifyDataSetChanged();
                fragment.dismiss();
            }
        };
        dialog.show(getSupportFragmentManager(), "daydream_update");
    }

    @Override
    public final String getScreenName() {
        return "daydream_settings";
    }
}
