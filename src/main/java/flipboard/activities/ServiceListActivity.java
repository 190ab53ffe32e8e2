/*
 * Passes the intent's account id, page key and title into a new ServiceListFragment, only on first
 * creation.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.gui.personal.ServiceListFragment;

/**
 * Shows the lists of one signed-in service (ServiceListFragment). Extras: "key_account_id" (the
 * service id), "key_pagekey" and "key_title".
 */
public class ServiceListActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // After recreation the fragment manager restores the fragment, so the extras are not read
        // or checked again.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // Without an account id there is nothing to list, so the screen closes; a null page
            // key or title is passed on as it is.
            if (extras == null || extras.getString("key_account_id") == null) {
                finish();
                return;
            }
            ServiceListFragment fragment = ServiceListFragment.newInstance(extras.getString("key_account_id"),
                    extras.getString("key_pagekey"), extras.getString("key_title"));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public final String getScreenName() {
        return "service_list";
    }
}
