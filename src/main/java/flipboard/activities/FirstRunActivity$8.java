/*
 * Click handler for the get-started button on the announcement screen.
 */
package flipboard.activities;

import android.view.View;

final class FirstRunActivity$8 implements View.OnClickListener {
    final FirstRunActivity activity;

    FirstRunActivity$8(FirstRunActivity firstRunActivity) {
        activity = firstRunActivity;
    }

    /**
     * In cover-screen mode the user skips topic picking: first launch is cleared and the launch
     * screen replaces this one. Otherwise the pager moves to the category selector page.
     */
    @Override
    public final void onClick(View view) {
        if (activity.useCoverScreen) {
            activity.manager.clearFirstLaunch();
            activity.startActivity(LaunchActivity.getLaunchIntent(activity));
            activity.finish();
        } else {
            activity.pager.setCurrentItem(1);
        }
    }
}
