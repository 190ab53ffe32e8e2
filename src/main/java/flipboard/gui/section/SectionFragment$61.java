/*
 * Handles an invite for the current user, but only while the fragment's activity exists and is
 * resumed. A user without a uid is sent to first run with an extra asking it to show the invite
 * dialog, and this activity finishes. A logged-out user gets a dialog requiring an account, and
 * SectionFragment$61$1 handles its buttons. Any other user accepts the invite directly.
 */
package flipboard.gui.section;

import android.content.Intent;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.model.Invite;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;

final class SectionFragment$61 implements Runnable {

    SectionFragment$61(SectionFragment section, Invite receivedInvite) {
        fragment = section;
        invite = receivedInvite;
    }

    @Override
    public final void run()
    {
        FlipboardActivity flipboardActivity = (FlipboardActivity) fragment.getActivity();
        if(flipboardActivity != null && flipboardActivity.resumed)
        {
            User user = fragment.flipboardManager.currentUser;
            if(!user.hasUid())
            {
                // Turns off the stored first-launch message flag before the first-run screen
                // opens.
                FlipboardManager.sharedInstance.prefs.edit().putBoolean("show_firstlaunch_smartlink_message", false).apply();
                Intent intent = new Intent(flipboardActivity, FirstRunActivity.class);
                intent.addFlags(0x20000);
                intent.putExtra("extra_show_invite_dialog", true);
                flipboardActivity.startActivity(intent);
                flipboardActivity.finish();
            } else
            if(user.isLoggedOut())
            {
                BaseDialogFragment dialog = new BaseDialogFragment();
                dialog.setTitleRes(R.string.accept_invite_flipboard_account_required_alert_title);
                // The invite's title fills the placeholder in the account-required message.
                dialog.message = Format.format(flipboardActivity.getString(R.string.first_launch_required_to_accept_invite_message), new Object[] {
                    invite.title
                });
                dialog.setPositiveTextRes(R.string.fl_account_create_button_title);
                dialog.setNegativeTextRes(R.string.cancel_button);
                dialog.callback = new SectionFragment$61$1(this, flipboardActivity);
                // The dialog is shown from a task posted to the UI thread, not directly from here.
                fragment.flipboardManager.runOnUiThread(new SectionFragment$61$2(this, dialog, flipboardActivity));
            } else
            {
                fragment.acceptInvite(invite);
            }
        }
    }

    final SectionFragment fragment;
    final Invite invite;


}
