package flipboard.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import flipboard.io.CachedBitmap;
import flipboard.util.Log;

/**
 * Base for status bar notifications; subclasses supply the Notification and this posts it by id.
 */
public abstract class BaseNotification {
	public static final Log log = Log.getLog("notification");

	/**
	 * The notification ID.
	 */
	public int id;
	public PendingIntent deleteIntent;
	/**
	 * Shared mutable default, not used by the shown code.
	 */
	public static int defaultPriority = 7;

	public BaseNotification(int id) {
		this.id = id;
	}

	protected abstract Notification buildNotification(Context context);

	/**
	 * Returns the Notification built for this notification. Be warned,
	 * this method is very slow for notifications which use images!
	 */
	public final Notification getNotification(Context context) {
		Notification notification = buildNotification(context);
		if (notification != null) {
			// deleteIntent is set after building, so subclasses need not handle it.
			notification.deleteIntent = deleteIntent;
		}
		return notification;
	}

	/**
	 * Shows an Android notification on the status bar. Blocks the calling
	 * thread while images are loaded.
	 */
	public void show(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = getNotification(context);
		// A null build is skipped silently, with nothing posted.
		if (notification != null)
			manager.notify(id, notification);
	}


	public static void cancelNotification(Context context, int notificationID) {
		//cancel notification
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationID);
	}


	/**
	 * Returns null on timeout or failure. Images under the limit in both dimensions are copied
	 * as-is; larger ones are scaled.
	 */
	protected static Bitmap loadBitmap(ImageDownloadWaiter imageDownloadWaiter, float maxCompactImageWidth, float maxCompactImageHeight) {
		Bitmap bitmap = null;
		if (imageDownloadWaiter != null) {
			if (imageDownloadWaiter.awaitDownload(30000)) {
				CachedBitmap cachedBitmap = imageDownloadWaiter.loadImage();
				if (cachedBitmap == null) {
					return null;
				}
				if (cachedBitmap.getHeight() < maxCompactImageHeight && cachedBitmap.getWidth() < maxCompactImageWidth) {
					// Images smaller than the max are used without scaling
					bitmap = cachedBitmap.copy();
				} else {
					// Compute max dimensions for image, and scale while maintaining aspect ratio
					float scaleFactor = Math.max(cachedBitmap.getWidth() / maxCompactImageWidth, cachedBitmap.getHeight() / maxCompactImageHeight);
					// Divides by the larger ratio, so the tighter side meets its limit and the
					// other stays within it: 1536x380 against 768x380 gives factor 2 and becomes
					// 768x190.
					bitmap = cachedBitmap.scaleTo((int) (cachedBitmap.getWidth() / scaleFactor), (int) (cachedBitmap.getHeight() / scaleFactor), false);
				}
			}
		}

		return bitmap;
	}
}
