/*
 * Handles a delivered reminder alarm. It shows the first-launch reminder notification and counts
 * it when this is allowed; otherwise it cancels the alarm so that no repeat fires. It needs API 16
 * and fetches the config setting with a blocking call.
 */
package flipboard.activities;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigSetting;
import flipboard.notifications.FirstLaunchReminderNotification;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.usage.UsageEvent$EventAction;

final class FirstRunActivity$AlarmReceiver$1 implements Runnable {
    final FirstRunActivity$AlarmReceiver receiver;
    final Intent intent;
    final Context context;
    /**
     * Preference key holding how many reminders have been shown, counted across all alarms.
     */
    private final String reminderShownPrefKey;

    FirstRunActivity$AlarmReceiver$1(FirstRunActivity$AlarmReceiver receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
        reminderShownPrefKey = "pref_times_first_launch_reminder_shown";
    }

    @Override
    @TargetApi(16)
    public final void run() {
        if (Build.VERSION.SDK_INT >= 16) {
            String action = intent.getStringExtra("extra_alarm_action");
            if (action == null) {
                return;
            }
            ConfigSetting configSetting = FlipboardManager.sharedInstance.getConfigSettingBlocking();
            boolean isInBackground = AppStateHelper.getInstance().isInBackground();
            // hasUid, not isLoggedIn, decides here whether the user counts as signed in.
            boolean userIsLoggedIn = FlipboardManager.sharedInstance.currentUser.hasUid();

            if (action.equals("alarm_action_reminder")) {
                int reminderShownCount = FlipboardManager.sharedInstance.prefs.getInt(reminderShownPrefKey, 0);
                // For example, with a maximum of 3, counts 0 to 2 still show a reminder and a
                // count of 3 stops them. The count grows only when a reminder is shown.
                boolean maxRemindersReached = reminderShownCount >= configSetting.FirstRunNotificationMaxTimes;
                boolean showReminder = configSetting.FirstRunNotificationEnabled && !maxRemindersReached;
                // Shown only to users without a uid while the app is in the background.
                if (showReminder && !userIsLoggedIn && isInBackground) {
                    FirstRunActivity.logReminderEvent(UsageEvent$EventAction.trigger_notification);
                    FirstLaunchReminderNotification notification = new FirstLaunchReminderNotification();
                    notification.show(context);
                    /* count the reminders shown so they stop after the maximum */
                    FlipboardManager.sharedInstance.prefs.edit().putInt(reminderShownPrefKey, reminderShownCount + 1).apply();
                } else {
                    // Any reason not to show cancels the alarm, including a signed-in user or the
                    // app being in the foreground. A PendingIntent rebuilt from the delivered
                    // intent with the same request code matches the scheduled one.
                    PendingIntent alarm = PendingIntent.getBroadcast(FlipboardApplication.instance, 270101,
                            intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(alarm);
                }
            }
        }
    }
}
