/*
 * Acquires a partial wake lock in onReceive, then runs FirstRunActivity$AlarmReceiver$1 on a
 * background thread and releases the lock in finally, so the lock is freed even if the reminder
 * throws.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import flipboard.service.FlipboardManager;

/**
 * Hears the first-run reminder alarm. The check behind it waits for the config, so it runs in the
 * background, under a wake lock that keeps the device awake until it is done.
 */
public class FirstRunActivity$AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "flipboard:first-run-reminder");
        // The lock is acquired before onReceive returns, because the device may sleep once the
        // broadcast has been handled.
        wakeLock.acquire();
        final Runnable reminder = new FirstRunActivity$AlarmReceiver$1(this, intent, context);
        FlipboardManager.sharedInstance.runInBackground("first-run-reminder", new Runnable() {
            @Override
            public void run() {
                try {
                    reminder.run();
                } finally {
                    wakeLock.release();
                }
            }
        });
    }
}
