/*
 * Builds a notification showing the app title and a message as big text. When an image URL is
 * given, that image is used as the large icon, scaled to fit 300x300. Tapping it opens the URL
 * handler activity with the link as data, plus the usage bundle, notification id and pinned item
 * id as extras. Building blocks while the image downloads.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;

public final class LargeIconNotification extends BaseNotification {
	private final String text;
	private final String link;
	private final String imageUrl;
	/**
	 * Seconds since the epoch; zero or less means the current time.
	 */
	private final long timestamp;
	private String pinnedItemId;
	private final Bundle usageBundle;

	public LargeIconNotification(int id, String message, String link, String imageUrl, long timestamp, String pinnedItemId, Bundle usageBundle) {
		super(id);
		this.text = message;
		this.link = link;
		this.imageUrl = imageUrl;
		this.timestamp = timestamp;
		this.pinnedItemId = pinnedItemId;
		this.usageBundle = usageBundle;
	}

	@Override
	protected final Notification buildNotification(Context context) {
		Intent intent = new Intent(context, FlipboardUrlHandler.class);
		intent.putExtra("extra_notification_usage", usageBundle);
		intent.putExtra("extra_notification_id", id);
		intent.putExtra("extra_pinned_item_id", pinnedItemId);
		// Without a link the intent carries no data URI, only its extras.
		if (link != null) {
			intent.setData(Uri.parse(link));
		}
		// Request code is the id with FLAG_CANCEL_CURRENT, so rebuilding under the same id
		// replaces the earlier intent and its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder;

		String contentTitle = context.getString(R.string.flipboard_app_title);
		if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
			contentTitle += " beta";
		}

		Bitmap largeIcon = null;
		builder = new NotificationCompat.Builder(context);

		// 600 / 2 is integer division, giving 300 before conversion to float.
		float maxCompactImageWidth = 600 / 2;
		float maxCompactImageHeight = 600 / 2;
		ImageDownloadWaiter imageDownloadWaiter = imageUrl != null ? new ImageDownloadWaiter(imageUrl) : null;
		// Null when there is no URL, the download fails, times out or the cache has no entry;
		// setLargeIcon then receives null. Example: a 900x600 image gives factor max(3, 2) = 3 and
		// becomes 300x200.
		largeIcon = loadBitmap(imageDownloadWaiter, maxCompactImageWidth, maxCompactImageHeight);

		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.flipboard_status_bar);
		builder.setColor(context.getResources().getColor(R.color.brand_red));
		builder.setLargeIcon(largeIcon);
		// Seconds to milliseconds: 1500 becomes 1500000.
		builder.setWhen(timestamp > 0 ? timestamp * 1000 : System.currentTimeMillis());
		builder.setContentTitle(contentTitle);
		builder.setContentText(text);
		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
		style.bigText(text);
		builder.setTicker(text);

		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		return notification;
	}
}
