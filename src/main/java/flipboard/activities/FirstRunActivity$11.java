/*
 * Ends first launch for a logged-in user after their sections are added: it clears the flag, opens
 * the launch screen and closes the activity.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager;

import rx.functions.Action0;

final class FirstRunActivity$11 implements Action0 {
    final FirstRunActivity activity;

    FirstRunActivity$11(FirstRunActivity firstRunActivity) {
        activity = firstRunActivity;
    }

    @Override
    public final void call() {
        FlipboardManager.sharedInstance.clearFirstLaunch();
        activity.startActivity(LaunchActivity.getLaunchIntent(activity));
        activity.finish();
    }
}
