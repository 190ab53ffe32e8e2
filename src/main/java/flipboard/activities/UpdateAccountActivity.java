/*
 * Loads the "flipboard" account of the current user into two text fields. On save it trims them
 * and sends them, with the avatar choice, in an AccountProfileUpdate request. A progress dialog is
 * shown before the request runs, and whichever callback arrives moves to the UI thread to dismiss
 * it. On success the account is overwritten and saved before the screen finishes with RESULT_OK;
 * on error the screen stays open with the typed values.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.UserInfo;
import flipboard.model.UserService;
import flipboard.service.Account;
import flipboard.service.AccountProfileUpdate;
import flipboard.service.DialogHelper;
import flipboard.service.UserInfoCallback;

/**
 * Edits the profile of the user's own account: picture (see ChooseAvatarActivity), name and
 * description. Saving sends them to the server and, once it accepts, stores the updated account
 * and returns RESULT_OK.
 */
public class UpdateAccountActivity extends ChooseAvatarActivity {
    EditText nameView;
    EditText descriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = manager.currentUser.getAccount("flipboard");
        // Without the account there is nothing to edit, so the screen closes before any layout is
        // set and the view fields stay null.
        if (account == null) {
            finish();
            return;
        }
        setContentView(R.layout.update_account);
        FLToolbar toolbar = getToolbar();
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.profile);
        nameView = (EditText) findViewById(R.id.update_account_name);
        descriptionView = (EditText) findViewById(R.id.update_account_description);
        ((TextView) findViewById(R.id.update_account_save)).setText(R.string.done_button);
        // Only on a fresh start: after recreation the EditTexts restore what the user had typed,
        // and the stored values would overwrite it.
        if (savedInstanceState == null) {
            nameView.setText(account.userService.name);
            descriptionView.setText(account.userService.description);
        }
    }

    /** Click handler of the save button. */
    public void onSaveClicked(View view) {
        final String name = nameView.getText().toString().trim();
        final String description = descriptionView.getText().toString().trim();
        AccountProfileUpdate request = new AccountProfileUpdate(manager, manager.currentUser);
        request.realName = name;
        request.description = description;
        // An empty url removes the picture; null leaves it as the server has it.
        request.image = avatarUrls[0];
        request.callback = new UserInfoCallback() {
            @Override
            public void notifySuccess(final UserInfo info) {
                // The views, the dialog and finish are touched here, so the work is posted to the
                // UI thread rather than run where the callback is called.
                manager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        storeProfile(info, name, description);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void notifyError(int errorCode, final String message) {
                manager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        DialogHelper.showError(UpdateAccountActivity.this, getString(R.string.generic_social_error_message_generic), message, false);
                    }
                });
            }
        };
        // Shown before execute, so a callback that arrives quickly still finds a dialog to
        // dismiss.
        createActivityState().show();
        request.execute();
    }

    /**
     * Keeps the account the server sent back, or else the values just saved.
     */
    final void storeProfile(UserInfo info, String name, String description) {
        Account account = manager.currentUser.getAccount("flipboard");
        if (account == null) {
            return;
        }
        UserService updated = null;
        if (info != null && info.myServices != null) {
            // There is no break, so if several services are "flipboard", the last one wins.
            for (UserService service : info.myServices) {
                if ("flipboard".equals(service.service)) {
                    updated = service;
                }
            }
        }
        if (updated != null) {
            account.userService = updated;
        } else {
            account.userService.name = name;
            account.userService.description = description;
        }
        account.save();
    }

    @Override
    public final String getScreenName() {
        return "update_account";
    }
}
