/*
 * Broadcast receiver that cancels the notification whose id arrives in the intent.
 */
package flipboard.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClearNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 is passed on when the extra is absent.
		int id = intent.getIntExtra("extra_clear_id", -1);
		NotificationHelper.cancelNotification(context, id);
	}
}
