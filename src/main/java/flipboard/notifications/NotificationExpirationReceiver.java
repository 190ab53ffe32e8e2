/*
 * Receives an intent carrying a notification id and cancels that notification through
 * BaseNotification.
 */
package flipboard.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm an ExpiringNotification sets: removes that notification from the status bar.
 */
public class NotificationExpirationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Returns -1 when the extra is missing, so such an intent cancels nothing; a notification
		// whose real id is -1 would be skipped the same way.
		int id = intent.getIntExtra("extra_notification_id", -1);
		if (id != -1) {
			BaseNotification.cancelNotification(context, id);
		}
	}
}
