/*
 * Routes the settings broadcasts that the activity registers while resumed. "fl_settings_change"
 * opens the section described by the intent's extras, and the only other filtered action,
 * "fl_settings_back", acts as a back press.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SettingsActivity$1 extends BroadcastReceiver {
    final SettingsActivity activity;

    SettingsActivity$1(SettingsActivity settingsActivity) {
        super();
        activity = settingsActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("fl_settings_change".equals(intent.getAction())) {
            activity.showSettingsFragment(intent);
        } else {
            activity.onBackPressed();
        }
    }
}
