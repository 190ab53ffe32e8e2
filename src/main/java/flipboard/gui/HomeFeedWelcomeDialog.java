/*
 * Builds the home feed's first-launch welcome dialog, fills in the terms-of-use and privacy links
 * from the config, and chooses the buttons by experiment group. Cancelling adds default sections
 * and starts tab hints. Every close, cancel included, clears the "in_home_feed_first_launch"
 * preference, unregisters comeback notifications and logs a first-launch activation event. Cancel
 * runs onCancel and then onDismiss, while the topic-picker button's dismiss() reaches only
 * onDismiss.
 */
package flipboard.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;
import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment$TestGroup;
import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.notifications.ComebackNotificationManager;
import flipboard.service.FlipboardManager;
import flipboard.service.HintListener;
import flipboard.service.HintManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.FlipboardNavigator;
import flipboard.util.FlipboardUtil;

public final class HomeFeedWelcomeDialog extends BaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast requires the host to be a FlipboardActivity; any other host throws
        // ClassCastException.
        FlipboardActivity activity = (FlipboardActivity) getActivity();

        // Inflated without a parent; the view reaches the dialog through customView below.
        View dialogView = View.inflate(activity, R.layout.home_feed_first_launch_welcome_dialog_layout, null);

        TextView tosTv = (TextView) dialogView.findViewById(R.id.home_feed_welcome_dialog_tos);
        String termsOfServiceUrl = FlipboardManager.sharedInstance.getConfigSetting().TermsOfUseURLString;
        String privacyPolicyUrl = FlipboardManager.sharedInstance.getConfigSetting().PrivacyPolicyURLString;

        // The terms URL and then the privacy URL are passed in that order into the localized
        // format, and the result is set as HTML text.
        FlipboardUtil.setHtmlText(tosTv, Format.format(activity.getString(R.string.first_launch_category_picker_terms_format),
                termsOfServiceUrl, privacyPolicyUrl));

        BundledHomeFeedDialogExperiment$TestGroup testGroup = BundledHomeFeedDialogExperiment.getTestGroup();
        // With no test group, no click listener is attached here, so the buttons keep whatever the
        // layout gives them.
        if (testGroup != null) {
            View proceedBtn;
              switch (testGroup) {
                // Any unlisted group falls through to CONTROL: only the proceed button stays, and
                // it cancels the dialog.
                default:
                case CONTROL:
                     proceedBtn = dialogView.findViewById(R.id.home_feed_welcome_dialog_button_proceed);
                    dialogView.findViewById(R.id.home_feed_welcome_dialog_button_skip).setVisibility(View.GONE);

                    break;
                // Here the skip button takes the cancelling role and the proceed button is
                // relabelled to open the topic picker.
                case PERSONALIZE_DIALOG:
                    proceedBtn = dialogView.findViewById(R.id.home_feed_welcome_dialog_button_skip);
                    FLButton topicPickerProceedBtn = (FLButton) dialogView.findViewById(R.id.home_feed_welcome_dialog_button_proceed);
                    topicPickerProceedBtn.setText(activity.getString(R.string.feedfirst_welcome_dialog_button_pick_topics));
                    topicPickerProceedBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentActivity activity = getActivity();
                            // If the fragment is already detached, navigation is skipped but the
                            // dialog is still dismissed.
                            if (activity != null) {
                                BundledHomeFeedDialogExperiment.setInTopicPickerFlow(true);
                                FlipboardNavigator.openFragmentFrom(activity, "first_launch");
                            }
                            // dismiss() rather than cancel(), so onCancel's default sections and
                            // tab hints are not run when the user goes to the topic picker.
                            dismiss();
                        }
                    });
                    break;
            }

            // Whichever button was chosen above cancels the dialog, which runs onCancel and then
            // onDismiss.
            proceedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = getDialog();
                    if (dialog != null) {
                        // getDialog() can be null once the dialog is gone, so a late click does
                        // nothing.
                        dialog.cancel();
                    }
                }
            });
        }

        // Stored in the inherited customView field before dialog creation is delegated to the base
        // class.
        this.customView = dialogView;

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
        // Runs on every close path, so the first-launch flag is cleared however the dialog ends.
        flipboardManager.prefs.edit().putBoolean("in_home_feed_first_launch", false).apply();

        ComebackNotificationManager.unregister();
        UsageEvent.create(UsageEvent$EventAction.activated, UsageEvent$EventCategory.firstlaunch)
                .set(UsageEvent$CommonEventData.nav_from, "feed_first")
                .submit();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Default sections are added only on cancel, not when leaving through the topic picker.
        BundledHomeFeedOnboarding.addDefaultSections();

        HintManager.instance.showTabHints(new HintListener() {
            @Override
            public void onHintShown(String hint) {
                // Only the "homeTabHint" hint produces the toast; other hints pass silently.
                if ("homeTabHint".equals(hint)) {
                    // The application context is used, so the toast does not depend on this
                    // fragment still being attached.
                    Context context = FlipboardApplication.instance;
                    String message = context.getString(R.string.first_launch_category_picker_keep_flipping_to_continue);
                    new ImageToast(context, message).show();
                }
            }
        });
    }
}
