/*
 * Handles the comeback-reminder broadcast. It first detaches the app-state listener. Then, only
 * while isFirstLaunchInHomeFeed() holds and a stored preference says the reminder was not yet
 * shown, it marks the reminder as shown. It then shows a titled image notification that opens the
 * home feed and records a usage event.
 */
package flipboard.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

public class ComebackNotificationManager$ComebackNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unregistering happens on every broadcast, even when no notification follows.
		ComebackNotificationManager.unregister();
		boolean displayed = FlipboardManager.sharedInstance.prefs.getBoolean("pref_key_comeback_notification_experiment_displayed", false);
		if (BundledHomeFeedOnboarding.isFirstLaunchInHomeFeed() && !displayed) {
			SharedPreferences.Editor editor = FlipboardManager.sharedInstance.prefs.edit();
			// The flag is written before showing, so a later broadcast skips the notification;
			// apply() saves asynchronously.
			editor.putBoolean("pref_key_comeback_notification_experiment_displayed", true).apply();
			// Set up bundle with parameters used by notification usage logging
			Bundle usageBundle = new Bundle(1);
			usageBundle.putBoolean("extra_submit_reminder_notification_usage", true);

			String title = context.getString(R.string.notification_experiment_title_one);
			String text = context.getString(R.string.notification_experiment_message_one);
			String imageUrl = "http://cdn.media.example/notifications/android-notification-grid.jpg";
			// Timestamp 0 makes the notification use the current time.
			TitledImageNotification notification = new TitledImageNotification(98457,
					text, "flipboard://showHomeFeed", imageUrl, 0L, null, usageBundle);
			// Must be set before show(), because buildNotification falls back to the app title
			// only when title is null.
			notification.title = title;
			// show() blocks this thread while the image downloads, waiting up to 30 seconds in
			// loadBitmap.
			notification.show(context);
			UsageEvent.create(UsageEvent$EventAction.trigger_notification, UsageEvent$EventCategory.firstlaunch)
					.set(UsageEvent$CommonEventData.type, "reminder")
					.submit();
		}
	}
}
