/*
 * Builds the reminder notification under the fixed id 4. Tapping it opens FirstRunActivity at
 * start page 1, with extras asking for reminder usage to be logged and carrying the id. It shows a
 * big picture with the reminder text. The picture is decoded from app resources, so this build
 * never waits on a download.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import flipboard.activities.FirstRunActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

public final class FirstLaunchReminderNotification extends BaseNotification {

	public FirstLaunchReminderNotification() {
		super(4);
	}

	@Override
	protected final Notification buildNotification(Context context) {
		String text = context.getResources().getString(R.string.first_launch_reminder_message);
		String contentTitle = context.getResources().getString(R.string.first_launch_reminder_title);
		// When the background-executor flag is set, the title gains a suffix.
		if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
			contentTitle += " beta";
		}

		// Open first run flow at page number 1
		Intent intent = new Intent(context, FirstRunActivity.class);
		intent.putExtra("extra_first_run_start_page", 1);
		intent.putExtra("extra_submit_reminder_notification_usage", true);
		intent.putExtra("extra_notification_id", id);
		// The request code is the notification id, and FLAG_CANCEL_CURRENT replaces any earlier
		// pending intent with that code, so the extras always match this build.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);


		NotificationCompat.Builder builder;

		builder = new NotificationCompat.Builder(context);

		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.flipboard_status_bar);
		builder.setColor(context.getResources().getColor(R.color.brand_red));
		builder.setContentTitle(contentTitle);
		builder.setContentText(text);
		// Re-posting under the same id updates the notification without alerting again.
		builder.setOnlyAlertOnce(true);
		// The LED blinks white, 800 ms on and 1200 ms off.
		builder.setLights(Color.WHITE, 800, 1200);

		NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(builder);
		style.bigPicture(BitmapFactory.decodeResource(context.getResources(), R.drawable.first_launch_reminder));
		style.setSummaryText(text);
		builder.setTicker(text);

		Notification notification = builder.build();
		// Auto-cancel removes the notification when it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		return notification;
	}
}
