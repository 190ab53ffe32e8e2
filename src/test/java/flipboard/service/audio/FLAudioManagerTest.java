/*
 * Plays the first episode of a three-episode podcast section through the shared audio manager,
 * then pauses it and skips forward. After each step it checks the manager's flags, the current
 * song and the messages the manager sent to an observer. The setup order matters: the app is
 * pointed at the local server and the service is made ready to bind before the manager is fetched
 * and asked to play.
 */
package flipboard.service.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.AppHost;
import flipboard.toolbox.MessageListener;

/** Playing an audio item through the app's audio manager, which drives MediaPlayerService. */
@RunWith(RobolectricTestRunner.class)
public class FLAudioManagerTest {

    @Test
    public void playPauseAndNext() throws Exception {
        AppHost.pointAtLocalServer();
        final Section section = AudioTesting.podcastSection(3);
        AudioTesting.serviceForBinding();
        final FLAudioManager audio = FlipboardManager.sharedInstance.getAudioManager();
        // A copy-on-write list lets the test read and print the messages while the observer may
        // still be adding to it.
        final List<Object> heard = new CopyOnWriteArrayList<>();
        audio.addObserver(new MessageListener<FLAudioManager, FLAudioManager$AudioMessage, Object>() {
            @Override
            public void onMessage(FLAudioManager manager, FLAudioManager$AudioMessage message, Object data) {
                heard.add(message);
            }
        });

        // Item 0 is Episode 1. The manager's player starts later, which is why the next line
        // polls.
        audio.play(section.items.get(0), section, "playFromTimeline");
        // Runs the main looper until isPlaying turns true, or fails after 5 seconds.
        assertTrue("never started", AppHost.settleUntil(audio::isPlaying, 5000));
        assertEquals("Episode 1", audio.getCurrentSong().title);
        assertEquals("The Hosts", audio.getCurrentSong().artist);
        // The whole list is the failure message, so a miss shows every message that did arrive.
        assertTrue(heard.toString(), heard.contains(FLAudioManager$AudioMessage.AUDIO_BECAME_ACTIVE));
        assertTrue(heard.toString(), heard.contains(FLAudioManager$AudioMessage.SONG_CHANGED));

        audio.pause();
        AppHost.settle();
        assertFalse(audio.isPlaying());
        // Besides the manager's own flag, the service's player object must itself report PAUSED.
        assertEquals(PlayerState.PAUSED, audio.mediaPlayerService.player.state);

        audio.skipForward();
        // Skipping forward also resumes playback, so the test waits for playing again and not just
        // for a song change.
        assertTrue("next never started", AppHost.settleUntil(audio::isPlaying, 5000));
        assertEquals("Episode 2", audio.getCurrentSong().title);
        // This section holds only audio items, so skipping forward from item 0 lands on item 1,
        // the second episode.
        assertEquals(section.items.get(1), audio.getCurrentItem());
    }
}
