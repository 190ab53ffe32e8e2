/*
 * Builds a notification with a title, a message and a big picture scaled to fit 768x380. When no
 * image loads, it shows only title and text. The tap intent works as in LargeIconNotification: URL
 * handler activity, link as data, usage bundle, notification id and pinned item id as extras.
 * Building blocks while the image downloads.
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

public final class TitledImageNotification extends BaseNotification {
	/**
	 * Package-private and settable after construction; null means use the app title.
	 */
	String title;

	private final String text;
	private final String link;
	private final String imageUrl;
	private final long timestamp;
	private String pinnedItemId;
	private final Bundle usageBundle;

	public TitledImageNotification(int id, String message, String link, String imageUrl, long timestamp, String pinnedItemId, Bundle usageBundle) {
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
		if (link != null) {
			intent.setData(Uri.parse(link));
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder;

		// The default is written back into the field, so later builds reuse it.
		if (title == null) {
			title = context.getString(R.string.flipboard_app_title);
			if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
				title += " beta";
			}
		}

		Bitmap largeIcon = null;
		builder = new NotificationCompat.Builder(context);

		float maxCompactImageWidth = 768;
		float maxCompactImageHeight = 380;
		ImageDownloadWaiter imageDownloadWaiter = imageUrl != null ? new ImageDownloadWaiter(imageUrl) : null;
		// Example: a 1152x300 image gives factor max(1.5, 0.79) = 1.5 and becomes 768x200; images
		// smaller than both limits are copied unscaled.
		largeIcon = loadBitmap(imageDownloadWaiter, maxCompactImageWidth, maxCompactImageHeight);

		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.flipboard_status_bar);
		builder.setColor(context.getResources().getColor(R.color.brand_red));
		// timestamp is in seconds and is multiplied to milliseconds; 0, as the comeback receiver
		// passes, means now.
		builder.setWhen(timestamp > 0 ? timestamp * 1000 : System.currentTimeMillis());
		builder.setContentTitle(title);
		builder.setContentText(text);
		// Without a bitmap, no big-picture style is attached and the notification shows just title
		// and text.
		if (largeIcon != null) {
			NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(builder);
			style.bigPicture(largeIcon);
			style.setSummaryText(text);
		}
		builder.setTicker(text);

		Notification notification = builder.build();
		// Auto-cancel dismisses it when tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		return notification;
	}
}
