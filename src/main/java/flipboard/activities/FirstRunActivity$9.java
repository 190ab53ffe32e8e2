/*
 * Schedules the first-launch reminder alarm when the config enables it, and logs that it was
 * scheduled. onDestroy runs it under a wake lock through runWithWakeLock, so the blocking config
 * fetch happens on a background thread.
 */
package flipboard.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent$EventAction;

import java.util.Locale;

final class FirstRunActivity$9 implements Runnable {
    final FirstRunActivity activity;

    FirstRunActivity$9(FirstRunActivity firstRunActivity) {
        activity = firstRunActivity;
    }

    @Override
    public final void run() {
        ConfigSetting configSetting = FlipboardManager.sharedInstance.getConfigSettingBlocking();
        FlipboardApplication.instance.locale.equals(Locale.US);
        if (configSetting.FirstRunNotificationEnabled) {
            // The config delays are in seconds. For example, 3600 becomes 3600000 ms, so the first
            // reminder comes an hour after now.
            long initialDelay = configSetting.FirstRunNotificationInitialDelay * 1000L;
            long repeatDelay = configSetting.FirstRunNotificationRepeatDelay * 1000L;
            Intent intent = new Intent(FlipboardApplication.instance, FirstRunActivity$AlarmReceiver.class);
            intent.putExtra("extra_alarm_action", "alarm_action_reminder");
            // FLAG_CANCEL_CURRENT replaces any earlier reminder PendingIntent for this receiver
            // and request code. onResume and the receiver rebuild the same PendingIntent to cancel
            // the alarm.
            PendingIntent alarm = PendingIntent.getBroadcast(FlipboardApplication.instance, 270101, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
            // A positive repeat delay repeats the reminder, and zero or less fires it once.
            // ELAPSED_REALTIME alarms do not wake a sleeping device.
            if (repeatDelay > 0) {
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, initialDelay + SystemClock.elapsedRealtime(),
                        repeatDelay, alarm);
            } else {
                am.set(AlarmManager.ELAPSED_REALTIME, initialDelay + SystemClock.elapsedRealtime(), alarm);
            }
            FirstRunActivity.logReminderEvent(UsageEvent$EventAction.schedule_notification);
        }
    }
}
