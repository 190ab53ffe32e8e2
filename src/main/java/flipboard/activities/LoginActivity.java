/*
 * Signs the user in with a name and password via manager.login2, showing an authenticating dialog
 * while the call runs. The result comes back in a listener that hops to the UI thread before
 * touching dialogs or the activity. On success it returns RESULT_OK and opens home; a failure
 * shows an error and keeps the form. Account creation is started for a result with request code
 * 7737, and a success there also ends this screen with RESULT_OK.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.service.DialogHelper;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.toolbox.MessageListener;
import flipboard.util.FlipboardNavigator;

/**
 * Sign-in to an existing account of the app with its user name or e-mail and password. On success
 * the signed-in user's home is opened and RESULT_OK returned; "in_first_launch" marks a start from
 * the first launch screens. A link leads to account creation instead.
 */
public class LoginActivity extends FlipboardActivity {
    /** Where a sign-in or sign-up was started from. */
    public enum LoginInitFrom {
        flipboard,
        briefing
    }

    /** How the user signed in or up. */
    public enum SignInMethod {
        flipboard,
        facebook,
        google,
        twitter,
        samsung,
        wechat
    }

    /**
     * Passed through to the account-creation screen unchanged.
     */
    boolean inFirstLaunch;
    EditText usernameView;
    EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inFirstLaunch = getIntent().getBooleanExtra("in_first_launch", false);
        setContentView(R.layout.login);
        FLToolbar toolbar = getToolbar();
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.login_button);
        usernameView = (EditText) findViewById(R.id.login_username);
        usernameView.setHint(R.string.fl_account_email_label);
        passwordView = (EditText) findViewById(R.id.login_password);
        ((TextView) findViewById(R.id.login_button)).setText(R.string.login_button);
        ((TextView) findViewById(R.id.login_create_account)).setText(R.string.fl_account_create_button_title);
    }

    /** Click handler of the sign-in button. */
    public void onLoginClicked(View view) {
        // The name is trimmed but the password is not, so spaces inside or around a password are
        // sent as typed.
        String username = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // A blank field returns without any message or request.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return;
        }
        DialogHelper.showAuthenticating(this, "flipboard", "flipboard");
        manager.login2(username, password, false, new MessageListener<FlipboardManager, FlipboardManager$LoginMessage, Object>() {
            @Override
            public void onMessage(FlipboardManager flipboardManager, final FlipboardManager$LoginMessage message, final Object data) {
                // The listener may be called off the main thread, and the dialog and activity
                // calls below must run on the UI thread.
                manager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The authenticating dialog is dismissed by tag in both outcomes.
                        DialogHelper.dismissFragment(LoginActivity.this, "authenticating");
                        if (message == FlipboardManager$LoginMessage.SUCCEEDED) {
                            setResult(RESULT_OK);
                            FlipboardNavigator.startHome(LoginActivity.this, null);
                            finish();
                        } else {
                            // A FAILED_WITH_MESSAGE with non-null data shows that data as text;
                            // any other failure shows the generic message.
                            String text = message == FlipboardManager$LoginMessage.FAILED_WITH_MESSAGE && data != null
                                    ? String.valueOf(data) : getString(R.string.generic_login_err_msg);
                            DialogHelper.showError(LoginActivity.this, getString(R.string.generic_login_err_title), text, false);
                        }
                    }
                });
            }
        });
    }

    /** Click handler of the create-account link; a created account ends this screen too. */
    public void onCreateAccountClicked(View view) {
        FlipboardNavigator.openCreateAccount(this, inFirstLaunch, null, null, 7737);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful creation ends this screen. A cancelled one leaves the sign-in form
        // open.
        if (requestCode == 7737 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public final String getScreenName() {
        return "login";
    }
}
