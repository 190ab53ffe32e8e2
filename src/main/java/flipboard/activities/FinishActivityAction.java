/*
 * Completion step after sections are added: closes the picker's activity, first opening account
 * creation when the bundled-feed topic flow is active.
 */
package flipboard.activities;

import android.support.v4.app.FragmentActivity;

import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;
import flipboard.util.FlipboardNavigator;

import rx.functions.Action0;

final class FinishActivityAction implements Action0 {
    final NextButtonClickListener owner;

    FinishActivityAction(NextButtonClickListener title) {
        owner = title;
    }

    @Override
    public final void call() {
        FragmentActivity curActivity = owner.owner.getActivity();

        // The fragment may no longer have an activity by the time the background work completes;
        // in that case nothing happens.
        if (curActivity != null) {
            // Launch account creation if we've just finished onboarding from a bundled feed
            if (BundledHomeFeedDialogExperiment.isInTopicPickerFlow()) {
                FlipboardNavigator.openCreateAccountFrom(curActivity, "topic_picker");
            }
            curActivity.finish();
        }
    }
}
