/*
 * Polls on the manager's shared timer until the config setting is loaded, then cancels itself and
 * runs the build task in the background. It also stops polling once the build handler is
 * suppressed.
 */
package flipboard.activities;

import java.util.TimerTask;

final class FirstRunActivity$3 extends TimerTask {
    final FirstRunActivity activity;
    final Runnable task;

    FirstRunActivity$3(FirstRunActivity firstRunActivity, Runnable runnable) {
        activity = firstRunActivity;
        task = runnable;
    }

    @Override
    public final void run() {
        if (activity.manager.hasConfigSetting()) {
            cancel();
            activity.manager.runInBackground("FirstRunActivity:tryBeginBuildingFlipboard:TimerTask:run", task);
        } else if (activity.buildTask.suppressed) {
            cancel();
        }
    }
}
