/*
 * Builds the shared setup for the audio tests: a Section of audio items whose URLs are on the
 * local server, and the MediaPlayerService created and registered for binding. Each URL is
 * registered with Robolectric's shadow MediaPlayer. The notification helpers read the last
 * foreground notification and inflate its RemoteViews, so tests can inspect it and click it like
 * real views.
 */
package flipboard.service.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import flipboard.app.R;
import flipboard.json.JsonMapper;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.testing.AppHost;

/**
 * What the audio tests share: a section of audio items whose URLs point at the local server (the
 * shadow MediaPlayer is told each one's length instead of fetching it), and the service made and
 * bound the way the framework would.
 */
public final class AudioTesting {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private AudioTesting() {
    }

    /** A section of audio items, titled "Episode 1" to "Episode n". */
    public static Section podcastSection(int count) throws IOException {
        // Items are set directly below, so this section never needs a feed fetch.
        Section section = new Section("flipboard/feed/podcasts", "Podcasts", "flipboard", null, false);
        section.items = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // One URL per episode, for example /audio/episode-2.mp3 for the second item.
            String url = AppHost.server().getBaseUrl() + "/audio/episode-" + i + ".mp3";
            // Registers each URL with the shadow player with a 60000 ms length and no preparation
            // delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
            // For i = 2 this gives id "episode-2" and title "Episode 2"; every item has artist
            // "The Hosts" and canAutoplay true.
            section.items.add(JsonMapper.fromJson("{\"id\":\"episode-" + i + "\",\"type\":\"audio\",\"title\":\"Episode " + i
                    + "\",\"artist\":\"The Hosts\",\"canAutoplay\":true,\"audioURL\":\"" + url + "\"}", FeedItem.class));
        }
        return section;
    }

    /** Makes MediaPlayerService as the framework does when a client binds to it; returns its controller. */
    public static ServiceController<MediaPlayerService> serviceForBinding() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MediaPlayerService.class);
        // create() runs only onCreate; starts are delivered later through the same controller.
        ServiceController<MediaPlayerService> controller = Robolectric.buildService(MediaPlayerService.class, intent).create();
        // Any bindService call for this component then receives this instance's binder, so the app
        // and the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                controller.get().onBind(intent));
        return controller;
    }

    /** The service's foreground notification as the user sees it, or null while there is none. */
    public static View shown(MediaPlayerService service) {
        // Only the most recent foreground notification is looked at.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The RemoteViews are applied into a real view tree so their text and click handlers can
        // be used.
        return notification == null ? null : notification.contentView.apply(service, new FrameLayout(service));
    }

    /** The track title the notification shows, or null. */
    public static String shownTitle(MediaPlayerService service) {
        View shown = shown(service);
        // Reads the same title view the test checks, or null before any notification exists.
        return shown == null ? null : ((TextView) shown.findViewById(R.id.title)).getText().toString();
    }
}
