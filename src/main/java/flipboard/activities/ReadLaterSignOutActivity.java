/*
 * Reads the account from the intent extras, shows its name as the toolbar title along with its
 * username, and on the button removes the account through the manager and returns RESULT_OK.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.TextDisplay;
import flipboard.gui.actionbar.FLToolbar;

/**
 * Shows a signed-in read-later account ("account_name", "account_username", "account_id") with a
 * button that signs it out and returns RESULT_OK.
 */
public class ReadLaterSignOutActivity extends FlipboardActivity {
    String accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Missing extras or a missing id close the screen before any layout is set, so
        // onSignOutClicked never runs with a null id.
        accountId = extras != null ? extras.getString("account_id") : null;
        if (accountId == null) {
            finish();
            return;
        }
        setContentView(R.layout.readlater_signout);
        FLToolbar toolbar = getToolbar();
        setSupportActionBar(toolbar);
        toolbar.setTitle(extras.getString("account_name"));
        ((TextDisplay) findViewById(R.id.username)).setText(extras.getString("account_username"));
        ((TextView) findViewById(R.id.sign_out_button)).setText(R.string.sign_out);
    }

    /** Click handler of the sign-out button. */
    public void onSignOutClicked(View view) {
        // The account is removed before setResult and finish, so a caller that redraws on
        // RESULT_OK, as ReadLaterActivity does, already sees it gone.
        manager.removeAccount(accountId);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final String getScreenName() {
        return "read_later_sign_out";
    }
}
