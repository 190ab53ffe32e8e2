/*
 * Overrides both start methods to add the launched_by_flipboard_activity extra to outgoing intents
 * before handing them to PreferenceFragment.
 */
package flipboard.activities;

import android.content.Intent;
import android.preference.PreferenceFragment;

/**
 * Base of the app's preference screens. Like the other fragments, it tags the screens it starts
 * as launched from within the app, unless the caller set that already.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {

    @Override
    public void startActivity(Intent intent) {
        // An extra that is already present is left as it is, even when the caller set it to false.
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Activities started for a result get the same tagging, and requestCode is passed on
        // unchanged.
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivityForResult(intent, requestCode);
    }
}
