/*
 * Background build step that builds the selected sections from the first-launch config and reports
 * through the activity's current buildTask.
 */
package flipboard.activities;

import flipboard.util.TocBuilder;

final class FirstRunActivity$2 implements Runnable {
    final FirstRunActivity activity;

    FirstRunActivity$2(FirstRunActivity firstRunActivity) {
        activity = firstRunActivity;
    }

    @Override
    public final void run() {
        TocBuilder.buildSelectedSections(activity, activity.firstLaunchConfig, activity.selectedSections, activity.buildTask);
    }
}
