package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import flipboard.app.R;
import flipboard.service.FlipboardUrlHandler;
import flipboard.service.HockeyAppCrashListener;

import net.hockeyapp.android.ExceptionHandler;

/**
 * Builds an inbox-style notification with one line per row; the ticker shows the last row, so rows
 * must never be empty.
 */
public final class GroupNotification extends BaseNotification {

    private final String imageUrl;
    private final String title;
    private final String[] rows;
    private final String url;
    private final Bundle extras;

    /**
     * Construct an InboxStyle Notification
     *
     * @param id       the id to use for this notification
     * @param title    title to associate with the notification
     * @param rows     all of the grouped rows
     * @param extras   the extras bundle to send to intent
     * @param imageUrl image shown as the large icon of the notification (can be null)
     * @param url      URL to open when the notification is clicked (can be null)
     */
    public GroupNotification(int id, String url, String imageUrl, String title, String[] rows, Bundle extras) {
        super(id);
        // Rejected here because the ticker reads rows[rows.length - 1], which would throw on an
        // empty array.
        if (rows.length <= 0) {
            throw new IllegalArgumentException("rows must contain at least one row");
        }

        this.url = url;
        this.imageUrl = imageUrl;
        this.title = title;
        this.rows = rows;
        this.extras = extras;
    }

    /**
     * Construct an InboxStyle Notification
     *
     * @param id     the id to use for this notification
     * @param title  title to associate with the notification
     * @param rows   all of the grouped rows
     * @param extras the extras bundle to send to intent
     * @param url    URL to open when the notification is clicked (can be null)
     */
    public GroupNotification(int id, String url, String title, String[] rows, Bundle extras) {
        super(id);
        this.url = url;
        this.imageUrl = null;
        this.title = title;
        this.rows = rows;
        this.extras = extras;
    }

    @Override
    protected final Notification buildNotification(Context c) {
        Notification n = null;

        // The five-argument constructor accepts an empty array, so the case is reported through
        // ExceptionHandler.saveException and null is returned instead of a notification; callers must handle null.
        if (rows.length <= 0) {
            RuntimeException e = new IllegalArgumentException("rows must contain at least one row");
            e.fillInStackTrace();
            ExceptionHandler.saveException(e, new HockeyAppCrashListener());
        } else {
            // Add appropriate intent to notification
            Intent openSelectIntent = new Intent(c, FlipboardUrlHandler.class);
            openSelectIntent.putExtra("extra_notification_usage", extras);
            openSelectIntent.putExtra("extra_notification_id", id);
            if (url != null) {
                openSelectIntent.setData(Uri.parse(url));
            }
            // Using the notification id as request code gives each id its own PendingIntent;
            // FLAG_CANCEL_CURRENT replaces an earlier one for the same id so its extras and data
            // are not reused.
            PendingIntent selectI = PendingIntent.getActivity(c, id, openSelectIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Create actual notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
            Bitmap bitmap = null;
            if (imageUrl != null) {
                ImageDownloadWaiter waiter = new ImageDownloadWaiter(imageUrl);
                Bitmap b = loadBitmap(waiter, 300.0F, 300.0F);
                // An image that could not be had leaves the notification without a large icon.
                if (b != null && Build.VERSION.SDK_INT > 19) {
                    // Draw the image clipped to a rounded (circular) shape
                    bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    paint.setAntiAlias(true);
                    paint.setShader(shader);
                    // Radii of half the width and half the height give an ellipse, a circle for
                    // square images: a 300 x 300 bitmap gets radius 150.
                    canvas.drawRoundRect(new RectF(canvas.getClipBounds()), bitmap.getWidth() / 2,
                            bitmap.getHeight() / 2, paint);
                } else {
                    bitmap = b;
                }
            }

            builder.setContentTitle(title)
                    .setContentIntent(selectI)
                    .setContentText(c.getString(R.string.flipboard_app_title))
                    .setTicker(rows[rows.length - 1])
                    .setSmallIcon(R.drawable.flipboard_status_bar)
                    .setColor(c.getResources().getColor(R.color.brand_red))
                    .setLargeIcon(bitmap);

            NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
            for (String row : rows) {
                inbox.addLine(row);
            }
            builder.setStyle(inbox);

            n = builder.build();
            // FLAG_AUTO_CANCEL removes the notification once it is tapped.
            n.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        return n;
    }
}
