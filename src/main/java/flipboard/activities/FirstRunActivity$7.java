/*
 * Logs a reminder-notification click on a background thread. onCreate runs it when the launch
 * intent carries the reminder usage extra.
 */
package flipboard.activities;

import flipboard.toolbox.usage.UsageEvent$EventAction;

final class FirstRunActivity$7 implements Runnable {
    final FirstRunActivity activity;

    FirstRunActivity$7(FirstRunActivity firstRunActivity) {
        activity = firstRunActivity;
    }

    @Override
    public final void run() {
        FirstRunActivity.logReminderEvent(UsageEvent$EventAction.click_notification);
    }
}
