/*
 * Hosts settings sections as fragments in one container, adding each section to the back stack
 * under its section id. Sections open from the launch intent and from broadcasts received while
 * resumed. Back presses pop one section at a time and can deliver a stored activity result to the
 * section that becomes visible.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

public class SettingsActivity extends FlipboardActivity {
    /**
     * When true, the next back press that pops a section passes pendingRequestCode and
     * pendingResultCode to the uncovered section and then clears this flag.
     */
    boolean hasPendingResult = false;
    private BroadcastReceiver receiver;
    int pendingRequestCode = -1;
    int pendingResultCode = -1;

    @Bind(R.id.toolbar)
    FLToolbar toolbar;

    private final IntentFilter intentFilter = new IntentFilter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_with_toolbar_inverted);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        toolbar.setTitle(R.string.settings_vc_title);

        intentFilter.addAction("fl_settings_change");
        intentFilter.addAction("fl_settings_back");

        receiver = new SettingsActivity$1(this);

        // Create the initial settings fragment.
        if (savedInstanceState == null) {
            // Skipped on recreation because the fragment manager restores the existing stack;
            // adding the section again would stack a duplicate.
            showSettingsFragment(getIntent());
        }

        UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.general)
                .set(UsageEvent$CommonEventData.type, "settings")
                .submit();
    }
    /**
     * Opens the section given by "pref_section_key", or 0 when that extra is absent, optionally
     * with a "pref_dialog" name. The tag and back-stack name are both the id as text, for example
     * "3", which lets onBackPressed find the top fragment from its entry name.
     */
    void showSettingsFragment(Intent intent) {
        int sectionId = 0;
        if (intent.hasExtra("pref_section_key")) {
            sectionId = intent.getIntExtra("pref_section_key", -1);
        }
        String pref_dialog = null;
        if (intent.hasExtra("pref_dialog")) {
            pref_dialog = intent.getStringExtra("pref_dialog");
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, SettingsFragment.newInstance(sectionId, pref_dialog), String.valueOf(sectionId))
                .addToBackStack(String.valueOf(sectionId))
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts are received only between resume and pause; each registration here is paired
        // with the unregister in onPause.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        // The first section is also a back-stack entry, so popping it would leave an empty
        // container; the activity finishes instead.
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            getFragmentManager().popBackStack();
            if (hasPendingResult) {
                // popBackStack is asynchronous, so pending transactions run first and the stack
                // reflects the pop before the top entry is read.
                getFragmentManager().executePendingTransactions();
                // The top entry's name equals the fragment tag that showSettingsFragment assigned,
                // so the lookup returns the section now visible.
                SettingsFragment fragment = getFragmentManager().getBackStackEntryCount() == 0 ?
                        null : (SettingsFragment) getFragmentManager().findFragmentByTag(
                        getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName());
                fragment.onActivityResult(pendingRequestCode, pendingResultCode, null);
                hasPendingResult = false;
            }
        }
    }

    @Override
    public final String getScreenName() {
        return "settings";
    }
}
