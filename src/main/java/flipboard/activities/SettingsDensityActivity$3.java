/*
 * Applies a pick from the density dialog. Picking the index that was current when the dialog
 * opened saves nothing. Otherwise, the override value at that index is written to the section's
 * TOC entry, which is marked updated and saved. With no section, the value is written to the user
 * state through a sync with User$50. In every case the rows are rebuilt and the adapter notified,
 * so the footers show the saved value.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.User$50;

import java.util.List;

final class SettingsDensityActivity$3 extends ForwardingDialogCallbacks {
    final SettingsDensityActivity activity;
    final int selectedIndex;
    final Section section;
    final List values;

    SettingsDensityActivity$3(SettingsDensityActivity settingsdensityactivity, int i, Section s, List list) {
        super();
        activity = settingsdensityactivity;
        selectedIndex = i;
        section = s;
        values = list;
    }

    @Override
    public final void onItemClick(DialogFragment dialog, int which) {
        super.onItemClick(dialog, which);
        if (which != selectedIndex) {
            if (section != null) {
                // values is parallel to the dialog's labels, so index 0 stores null; for example,
                // picking the same-as-everywhere label clears the section's override.
                section.tocSection.prominenceOverrideType = (String)values.get(which);
                section.markUpdated(true);
                section.saveChanges();
            } else {
                User user = FlipboardManager.sharedInstance.currentUser;
                String overrideType = (String)values.get(which);
                user.syncUserState(new User$50(user, overrideType));
            }
        }
        // Runs even when nothing changed, so the list is always rebuilt after a pick.
        activity.loadItems();
        activity.adapter.notifyDataSetChanged();
    }
}
