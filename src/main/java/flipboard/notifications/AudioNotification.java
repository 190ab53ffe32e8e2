/*
 * Builds the media-control notification for the current track, showing the artwork, the title and
 * artist, and buttons that send actions to MediaPlayerService. buildNotification waits a bounded
 * time for the track's album art and falls back to a bundled default image. It scales that one
 * artwork into a small and a large copy, which it keeps in the public fields. It then fills two
 * RemoteViews layouts with the same text and button intents. The small layout becomes the standard
 * content view and the large one becomes the expanded view.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import flipboard.activities.AudioPlayerActivity;
import flipboard.app.R;
import flipboard.io.CachedBitmap;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.CurrentSong;
import flipboard.service.audio.MediaPlayerService;
import flipboard.toolbox.Format;
import flipboard.toolbox.ViewUtil;

import java.util.Arrays;

public final class AudioNotification extends BaseNotification {
    /**
     * The next two fields are written on each buildNotification call and stay set afterwards; they
     * are null until the first build.
     */
    public Bitmap smallArtwork;
    public Bitmap largeArtwork;
    private boolean showTicker;
    private CurrentSong track;
    private boolean playing;

    /**
     * All three arguments are fixed for this instance's lifetime, so a change in track or play
     * state needs a new AudioNotification to be built.
     */
    public AudioNotification(boolean showTicker, CurrentSong track, boolean playing) {
        super(3);
        this.showTicker = showTicker;
        this.track = track;
        this.playing = playing;
    }

    @Override
    protected final Notification buildNotification(Context c) {

        if (FlipboardManager.sharedInstance != null) {
            boolean mainThread = FlipboardManager.sharedInstance.isOnMainThread();
        }

        Intent intent = new Intent(c, AudioPlayerActivity.class);
        intent.putExtra("extra_notification_id", id);
        PendingIntent pi = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
        String text;
        if (track.artist != null) {
            text = track.artist + " - " + track.title;
        } else {
            text = track.title;
        }
        // The wait has a limit: if awaitDownload does not report success within the 3000 passed,
        // the else branch uses the default drawable.
        ImageDownloadWaiter waiter = new ImageDownloadWaiter(track.albumArt);
        int smallPixels = ViewUtil.toPixels(70.0F, c);
        int largePixels = ViewUtil.toPixels(125.0F, c);
        if (waiter.awaitDownload(3000L)) {
            // A completed wait can still produce no cached bitmap, which is why the null check
            // below also falls back to the default artwork.
            CachedBitmap bitmap = waiter.loadImage();

            Bitmap artwork;
            if (bitmap != null) {
                artwork = bitmap.load();
            } else {
                artwork = BitmapFactory.decodeResource(c.getResources(), R.drawable.audio_album_artwork_default);
            }

            // Filtering is off (false) and both copies are square, so non-square art is stretched
            // to fit.
            smallArtwork = Bitmap.createScaledBitmap(artwork, smallPixels, smallPixels, false);
            largeArtwork = Bitmap.createScaledBitmap(artwork, largePixels, largePixels, false);
        } else {
            Bitmap artwork = BitmapFactory.decodeResource(c.getResources(), R.drawable.audio_album_artwork_default);

            smallArtwork = Bitmap.createScaledBitmap(artwork, smallPixels, smallPixels, false);
            largeArtwork = Bitmap.createScaledBitmap(artwork, largePixels, largePixels, false);
        }

        builder.setContentIntent(pi);
        builder.setSmallIcon(R.drawable.flipboard_status_bar);
        builder.setColor(c.getResources().getColor(R.color.brand_red));
        builder.setWhen(System.currentTimeMillis());

        // The ticker is set before the description is appended below, so it only ever shows
        // "artist - title" or the title alone.
        if (showTicker) {
            // We need to show a ticker
            builder.setTicker(text);
        }
        // The style is bound to the builder through its constructor, so no separate setStyle call
        // is needed.
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
        if (track.description != null && track.description.length() > 0) {
            // For example, artist "A", title "T" and description "D" give "A - T\n\nD". An empty
            // description leaves the text as "A - T".
            text = Format.format("%s\n\n%s", text, track.description);
        }
        bigText.bigText(text);

        // Control buttons
        Intent pauseIntent = new Intent(c, MediaPlayerService.class);
        pauseIntent.putExtra("audio_action", 1001);
        // Each action uses its own request code. Android compares PendingIntents without looking
        // at extras, so a shared code together with FLAG_UPDATE_CURRENT would let the last
        // audio_action overwrite the others.
        PendingIntent pausePendingIntent = PendingIntent.getService(c, 62234, pauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent playIntent = new Intent(c, MediaPlayerService.class);
        playIntent.putExtra("audio_action", 1004);
        PendingIntent playPendingIntent = PendingIntent.getService(c, 62237, playIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent nextIntent = new Intent(c, MediaPlayerService.class);
        nextIntent.putExtra("audio_action", 1002);
        PendingIntent nextPendingIntent = PendingIntent.getService(c, 62235, nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent previousIntent = new Intent(c, MediaPlayerService.class);
        previousIntent.putExtra("audio_action", 1003);
        PendingIntent previousPendingIntent = PendingIntent.getService(c, 62236, previousIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent closeIntent = new Intent(c, MediaPlayerService.class);
        closeIntent.putExtra("audio_action", 1005);
        PendingIntent closePendingIntent = PendingIntent.getService(c, 62238, closeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent specialIntent = new Intent(c, MediaPlayerService.class);
        specialIntent.putExtra("audio_action", 1006);
        PendingIntent specialPendingIntent = PendingIntent.getService(c, 62239, specialIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The small layout becomes the collapsed content view and the big one the expanded view,
        // so each receives its matching artwork size below.
        RemoteViews contentViewSmall = new RemoteViews(c.getPackageName(), R.layout.music_controls_notification_small);
        RemoteViews contentViewBig = new RemoteViews(c.getPackageName(), R.layout.music_controls_notification);

        contentViewSmall.setImageViewBitmap(R.id.image, smallArtwork);
        contentViewBig.setImageViewBitmap(R.id.image, largeArtwork);

        if (Build.VERSION.SDK_INT < 21) {
            // Before Lollipop, tint the special button white
            contentViewBig.setInt(R.id.notification_button_special, "setColorFilter", Color.WHITE);
        }

        // The loop applies identical text and click wiring to both layouts, so the collapsed and
        // expanded views always offer the same controls.
        for (RemoteViews contentView : Arrays.asList(contentViewSmall, contentViewBig)) {
            // Null title or artist becomes an empty string, so RemoteViews never receives null
            // text.
            contentView.setTextViewText(R.id.title, track.title != null ? track.title : "");
            contentView.setTextViewText(R.id.content, track.artist != null ? track.artist : "");

            contentView.setOnClickPendingIntent(R.id.close, closePendingIntent);
            contentView.setOnClickPendingIntent(R.id.notification_button_previous, previousPendingIntent);
            // The play/pause button is chosen from the playing flag. When playing is true it shows
            // audio_pause and sends pauseIntent; otherwise it shows the play arrow and sends
            // playIntent.
            contentView.setOnClickPendingIntent(R.id.notification_button_play_pause, playing ? pausePendingIntent : playPendingIntent);
            contentView.setImageViewResource(R.id.notification_button_play_pause, playing ? R.drawable.audio_pause : R.drawable.audio_play_arrow);
            contentView.setOnClickPendingIntent(R.id.notification_button_next, nextPendingIntent);
            contentView.setOnClickPendingIntent(R.id.notification_button_special, specialPendingIntent);

            // content description support started in 15
            if (Build.VERSION.SDK_INT > 14) {
                contentView.setContentDescription(R.id.notification_button_play_pause, c.getString(playing ? R.string.pause_button : R.string.play_button));
            } else {
                // On older releases the content description is set by naming the View method
                // reflectively through setCharSequence.
                contentView.setCharSequence(R.id.notification_button_play_pause, "setContentDescription", c.getString(playing ? R.string.pause_button : R.string.play_button));
            }
        }

        // Only the small view goes through the builder. The large view is attached to the built
        // Notification, because bigContentView exists only from API 16.
        builder.setContent(contentViewSmall);
        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= 16) {
            notification.bigContentView = contentViewBig;
        }

        return notification;
    }
}
