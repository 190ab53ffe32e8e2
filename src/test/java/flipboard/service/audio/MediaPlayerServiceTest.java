/*
 * Covers the playback rules of the service behind the audio manager. Each test first calls start,
 * which builds a podcast section with an article inserted at index 1, makes the service ready to
 * bind and fetches the manager. It then plays items and waits through playing until the right
 * track is really loaded and started. Skips, track ends, load errors and media-button broadcasts
 * are driven from the test thread. The clock is moved on by idling the main looper. After each
 * test the service controller is destroyed.
 */
package flipboard.service.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import flipboard.json.JsonMapper;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.AppHost;
import flipboard.toolbox.MessageListener;

/** The rules of audio playback: the order of a section's tracks, refusals and errors, the media buttons. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {
    /**
     * Set by start. It stays null if start never ran or failed before the service was made, which
     * is why stopService checks it.
     */
    private ServiceController<MediaPlayerService> controller;
    private FLAudioManager audio;
    private Section section;

    /**
     * Must come before any play in a test. With n episodes the items end up as Episode 1, the
     * article, then Episode 2 to Episode n.
     */
    private void start(int episodes) throws IOException {
        AppHost.pointAtLocalServer();
        section = AudioTesting.podcastSection(episodes);
        // an article between the episodes, which the player passes over
        section.items.add(1, JsonMapper.fromJson("{\"id\":\"article\",\"type\":\"post\",\"title\":\"An article\"}", FeedItem.class));
        // The controller is kept so the test can read the service's foreground state and
        // notification, and destroy it afterwards.
        controller = AudioTesting.serviceForBinding();
        audio = FlipboardManager.sharedInstance.getAudioManager();
    }

    @After
    public void stopService() {
        if (controller != null) {
            // Destroying the service ends its playback and notification, so the next test starts
            // without them.
            controller.destroy();
        }
    }

    /** Waits until the track is really playing: loaded into the player and started. */
    private void playing(String title) {
        // All four must hold at once: the flag, the expected title, the player's data source equal
        // to the song's URL, and the shadow player in STARTED. Title alone could match before the
        // track was loaded.
        assertTrue("not playing " + title, AppHost.settleUntil(() -> audio.isPlaying() && title.equals(audio.getCurrentSong().title)
                && audio.getCurrentSong().url.equals(audio.mediaPlayerService.player.dataSource)
                && shadowOf(audio.mediaPlayerService.player).getState() == ShadowMediaPlayer.State.STARTED, 5000));
    }

    /** Skips pass over non-audio items and wrap around; at the end of a track the next one plays, but not past the last. */
    @Test
    public void tracksFollowTheSection() throws Exception {
        // The items are Episode 1, the article, Episode 2 and Episode 3.
        start(3);
        audio.play(section.items.get(0), section, "playFromTimeline");
        playing("Episode 1");
        // Skipping back from the first track wraps to the last, Episode 3.
        audio.skipBackward();
        playing("Episode 3");
        // Skipping forward from the last track wraps to the first.
        audio.skipForward();
        playing("Episode 1");
        // The article at index 1 is passed over, so the next track is Episode 2.
        audio.skipForward();
        playing("Episode 2");

        // Moving the main looper's clock on 61 seconds is meant to run Episode 2 out. The next
        // track should then start by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61000));
        playing("Episode 3");
        // the notification is up for it before the track runs out
        assertTrue(AppHost.settleUntil(() -> "Episode 3".equals(AudioTesting.shownTitle(controller.get())), 5000));
        // Running Episode 3 out leaves nothing after it, because the end of a track does not wrap
        // the way a skip does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61000));
        AppHost.settle();
        assertFalse("played on past the last track", audio.isPlaying());
        // The last track stays current after it stops.
        assertEquals("Episode 3", audio.getCurrentSong().title);
        // The service must have left the foreground state once playback ended.
        assertTrue("notification kept", shadowOf(controller.get()).isForegroundStopped());
    }

    /** An item without audio is not played; a track that can't be loaded is reported, and the next one still plays. */
    @Test
    public void refusalsAndErrors() throws Exception {
        // The items are Episode 1, the article, then Episode 2 at index 2.
        start(2);
        final List<Object> heard = new CopyOnWriteArrayList<>();
        audio.addObserver(new MessageListener<FLAudioManager, FLAudioManager$AudioMessage, Object>() {
            @Override
            public void onMessage(FLAudioManager manager, FLAudioManager$AudioMessage message, Object data) {
                heard.add(message);
            }
        });
        // Item 1 is the article, which has no audio. Playing it starts nothing and sets no current
        // song.
        audio.play(section.items.get(1), section, "playFromTimeline");
        AppHost.settle();
        assertFalse(audio.isPlaying());
        assertEquals(null, audio.getCurrentSong());

        // The shadow player will throw this IOException when it is given Episode 1's URL as its
        // data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(section.items.get(0).audioURL), new IOException("no such file"));
        audio.play(section.items.get(0), section, "playFromTimeline");
        // The failure reaches observers as PLAYER_ERROR. It arrives asynchronously, hence the
        // wait.
        assertTrue(heard.toString(), AppHost.settleUntil(() -> heard.contains(FLAudioManager$AudioMessage.PLAYER_ERROR), 5000));
        assertFalse(audio.isPlaying());

        // Index 2 is Episode 2. The earlier error must not stop a later track from loading.
        audio.play(section.items.get(2), section, "playFromTimeline");
        playing("Episode 2");
    }

    /** Headphones unplugged pause the track; the play/pause button resumes it, and pauses it again. */
    @Test
    public void mediaButtons() throws Exception {
        start(1);
        audio.play(section.items.get(0), section, "playFromTimeline");
        playing("Episode 1");

        // broadcast already settles the looper, so the pause can be checked straight away.
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertFalse(audio.isPlaying());
        // Only an ACTION_UP key event is sent. One press toggles from paused back to playing.
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        playing("Episode 1");
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        assertFalse(audio.isPlaying());
    }

    /** Sends the broadcast to the receiver the manifest declares for it. */
    private static void broadcast(Intent intent) {
        // setPackage makes the broadcast explicit to this app's package, so a receiver declared in
        // the manifest gets it. Settling afterwards lets the receiver and what it posts run before
        // the caller's next assertion.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        AppHost.settle();
    }
}
