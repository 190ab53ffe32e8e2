/*
 * Build handler that beginBuildingFlipboard creates and the section builder reports to; it adds
 * activity bookkeeping to the base handler's callbacks.
 */
package flipboard.activities;

import flipboard.util.FirstLaunchHandler;

final class FirstRunActivity$13 extends FirstLaunchHandler {
    final FirstRunActivity activity;
    final boolean existingUser;

    FirstRunActivity$13(FirstRunActivity firstRunActivity, FlipboardActivity flipboardActivity, boolean existingUser) {
        super(flipboardActivity);
        activity = firstRunActivity;
        this.existingUser = existingUser;
    }

    @Override
    public final void onError() {
        super.onError();
        // Clearing the flag lets onResume and onPause log usage events again after a failed build.
        activity.accountPending = false;
    }

    @Override
    public final void onComplete() {
        super.onComplete();
        activity.logCategorySelectorExit(existingUser);
    }
}
