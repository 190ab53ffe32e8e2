/*
 * Handles section-and-account messages for a profile fragment. An account update rebinds the
 * profile header and may hide the confirm-email banner, while account creation rebuilds the whole
 * profile view. The message argument is cast to the enum, and values other than these two are
 * ignored.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.app.R;
import flipboard.gui.section.header.ConfirmEmailHeaderView;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$SectionsAndAccountMessage;
import flipboard.service.User;
import flipboard.toolbox.MessageListener;

/**
 * Listens for changes to Sections and the Flipboard account and updates the profile view accordingly.
 */
final class AccountMessageListener implements MessageListener {
    /**
     * The profile fragment whose header, banner and profile view this listener updates.
     */
    final ProfileFragmentScrolling scrolling;

    AccountMessageListener(ProfileFragmentScrolling profileFragmentScrolling) {
        scrolling = profileFragmentScrolling;
    }

    @Override
    public final void onMessage(Object sender, Object message, Object arg) {
        final User user;
        FlipboardManager$SectionsAndAccountMessage accountMessage = (FlipboardManager$SectionsAndAccountMessage) message;
        if (accountMessage == FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED) {
            // The user and account are captured here, so the posted runnable binds the values read
            // at message time even if the current user changes before it runs.
            user = FlipboardManager.sharedInstance.currentUser;
            final Account account = user.getAccount("flipboard");
            // The account is read on the calling thread, but the views are updated on the UI
            // thread, and only while the fragment's view exists.
            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getView() is null once the fragment's view is gone, and the whole update is
                    // then skipped.
                    if (scrolling.getView() != null) {
                        if (scrolling.headerView != null) {
                            scrolling.headerView.bindAccount(account, user.uid);
                        }
                        ConfirmEmailHeaderView confirmEmailView = (ConfirmEmailHeaderView) scrolling.getView().findViewById(R.id.confirm_email_view);
                        // The banner is only ever hidden here, once the email is confirmed; this
                        // listener never shows it again.
                        if (confirmEmailView != null && account.userService.confirmedEmail) {
                            confirmEmailView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else if (accountMessage == FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED) {
            scrolling.refreshProfileView();
        }
    }
}
