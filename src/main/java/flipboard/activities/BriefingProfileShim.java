/*
 * Routes to the accounts list or the profile when the current user has the account checked below,
 * otherwise to account creation, and always finishes at once so it never stays on the back stack.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardNavigator;

public class BriefingProfileShim extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int selection = getIntent().getIntExtra("page_type", 0);

        if (FlipboardManager.sharedInstance.currentUser.hasAccount("flipboard")) {
            // A page_type of 1 opens the accounts list as generic fragment type 2; any other
            // value, including the default 0 when the extra is absent, opens the profile.
            if (selection == 1) {
                startActivity(GenericFragmentActivity.createIntent(this, getResources().getString(R.string.your_accounts), 2));
            } else {
                startActivity(new Intent(this, ProfileActivity.class));
            }
        } else {
            FlipboardNavigator.openCreateAccountFrom(this, "briefing");
        }
        finish();
    }
}
