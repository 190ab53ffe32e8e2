/*
 * Result callback for accepting a magazine invite. On success it runs first-launch setup if
 * needed, refreshes the user's sections and shows a success dialog. If the section holds only its
 * cover, the dialog waits until a fetch ends. On failure it shows an alert instead. Dialogs are
 * built by createDialog and shown by showDialog, which posts to the UI thread.
 */
package flipboard.gui.section;

import android.os.Bundle;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.model.Invite;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback2;
import flipboard.toolbox.Format;
import flipboard.util.Callback2;

final class SectionFragment$5 implements ResultCallback2 {
    final FlipboardActivity activity;
    final Invite invite;
    final SectionFragment fragment;

    SectionFragment$5(SectionFragment sectionFragment, FlipboardActivity flipboardActivity, Invite invite) {
        this.fragment = sectionFragment;
        activity = flipboardActivity;
        this.invite = invite;
    }

    @Override
    public final void notifySuccess(Object result) {
        if (FlipboardManager.sharedInstance.isFirstLaunch()) {
            FlipboardManager.sharedInstance.clearFirstLaunch();
            BundledHomeFeedOnboarding.addDefaultSections();
        }

        this.fragment.flipboardManager.currentUser.refreshSections(false);

        // With only a cover, showSuccessDialog is deferred until SectionFragment$5$1 sees the
        // fetch's end message.
        if (!fragment.section.hasNonCoverItems()) {
            // Register for notification when the section has been fetched.
            fragment.section.addObserver(new SectionFragment$5$1(this));
            fragment.section.fetchItems(false, (Callback2) null, (Bundle) null);
        } else {
            showSuccessDialog();
        }
    }

    final void showSuccessDialog() {
        int buttonText;
        // The accept-invite action text goes with sections that have items beyond their cover, and
        // the get-started text with those that do not, matching the branches in
        // SectionFragment$5$2.
        if (fragment.section.hasNonCoverItems()) {
            buttonText = R.string.accept_invite_success_action_button;
        } else {
            buttonText = R.string.first_launch_get_started_button;
        }

        // Title 0 means no title; the message is the success string formatted with the invite
        // title.
        BaseDialogFragment dialog = createDialog(0, Format.format(activity.getString(R.string.accept_invite_success_message), invite.title));
        dialog.setPositiveTextRes(buttonText);
        dialog.callback = new SectionFragment$5$2(this);

        showDialog(dialog);
    }

    @Override
    public final void notifyFailure(String errorMessage) {
        BaseDialogFragment dialog = createDialog(R.string.accept_invite_alert_title, activity.getString(R.string.accept_invite_alert_message));
        dialog.setPositiveTextRes(R.string.ok_button);
        showDialog(dialog);
    }

    private static BaseDialogFragment createDialog(int titleResId, String message) {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.message = message;
        // Only positive ids set a title, so passing 0 leaves the dialog untitled.
        if (titleResId > 0) {
            dialog.setTitleRes(titleResId);
        }

        return dialog;
    }

    private void showDialog(BaseDialogFragment dialog) {
        // The dialog is posted to the UI thread, where SectionFragment$5$3 shows it only if the
        // activity is resumed.
        fragment.flipboardManager.runOnUiThread(new SectionFragment$5$3(this, dialog));
    }
}
