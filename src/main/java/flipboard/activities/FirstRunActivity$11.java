package flipboard.activities;

import flipboard.service.FlipboardManager;

final class FirstRunActivity$11 implements rx.a.a {
    final FirstRunActivity activity;

    FirstRunActivity$11(FirstRunActivity firstRunActivity) {
        activity = firstRunActivity;
    }

    /**
     * Runs on the main thread after the sections were added to the logged-in user.
     */
    @Override
    public final void a() {
        FlipboardManager.sharedInstance.clearFirstLaunch();
        activity.startActivity(LaunchActivity.getLaunchIntent(activity));
        activity.finish();
    }
}
