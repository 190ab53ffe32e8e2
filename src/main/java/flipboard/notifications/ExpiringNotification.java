package flipboard.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import flipboard.app.FlipboardApplication;

/**
 * Wraps another notification under the same id and removes it at a set wall-clock time.
 */
public final class ExpiringNotification extends BaseNotification {
	private final BaseNotification wrapped;
	private final long triggerAtMillis;

	public ExpiringNotification(BaseNotification wrapped, long triggerAtMillis) {
		super(wrapped.id);
		this.wrapped = wrapped;
		this.triggerAtMillis = triggerAtMillis;
	}

	@Override
	protected final Notification buildNotification(Context context) {
		return wrapped.buildNotification(context);
	}

	@Override
	public final void show(Context context) {
		// Schedule an alarm for the expiration time
		//set alarm
		super.show(context);
		// Request code is the notification id, so a pending expiry alarm is replaced only by a newer one
		// with the same id.
		Intent notificationExpirationIntent = new Intent(FlipboardApplication.instance, NotificationExpirationReceiver.class);
		notificationExpirationIntent.putExtra("extra_notification_id", id);
		PendingIntent operation = PendingIntent.getBroadcast(FlipboardApplication.instance, id, notificationExpirationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device; expiry may run late while it sleeps.
		alarmManager.set(AlarmManager.RTC, triggerAtMillis, operation);
	}

}
