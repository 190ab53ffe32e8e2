/*
 * Plays a two-item podcast section through the app's audio manager and checks the service's
 * foreground notification. The notification is inflated into a real view, and its buttons are
 * clicked. Each click's recorded service intent is handed to the service controller by hand, which
 * imitates the framework delivering it. The service is created before play so the app's binding
 * reaches that instance.
 */
package flipboard.service.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.AppHost;

/**
 * The audio notification: it shows the playing track, and its buttons reach the service: pause
 * halts the track and turns the button into play, next plays the next item of the section.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioNotificationTest {
    /**
     * Kept in a field so the After method can destroy the service even when an assertion fails.
     */
    private ServiceController<MediaPlayerService> controller;

    @After
    public void stopService() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void notificationShowsTrackAndItsButtonsDriveTheService() throws Exception {
        // The audio URLs are on the local server, so the app must point there first.
        AppHost.pointAtLocalServer();
        Section section = AudioTesting.podcastSection(2);
        // Made before play so the audio manager's bind connects to this instance.
        controller = AudioTesting.serviceForBinding();
        final MediaPlayerService service = controller.get();
        FLAudioManager audio = FlipboardManager.sharedInstance.getAudioManager();
        audio.play(section.items.get(0), section, "playFromTimeline");
        // Playback and the notification appear asynchronously, so both are waited on together for
        // up to 5000.
        assertTrue(AppHost.settleUntil(() -> audio.isPlaying() && AudioTesting.shownTitle(service) != null, 5000));

        View shown = AudioTesting.shown(service);
        // The title comes from the item's title and the content line from its artist.
        assertEquals("Episode 1", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals("The Hosts", ((TextView) shown.findViewById(R.id.content)).getText().toString());

        press(shown, R.id.notification_button_play_pause);
        // press settles the looper, so the pause has already taken effect here.
        assertFalse(audio.isPlaying());
        // The button's content description is re-read from a fresh inflation each check, until it
        // shows the play string.
        assertTrue(AppHost.settleUntil(() -> AudioTesting.shown(service).findViewById(R.id.notification_button_play_pause)
                .getContentDescription().toString().equals(service.getString(R.string.play_button)), 5000));

        press(AudioTesting.shown(service), R.id.notification_button_next);
        // Next must move on to the section's second item and keep playing.
        assertTrue(AppHost.settleUntil(() -> audio.isPlaying() && "Episode 2".equals(AudioTesting.shownTitle(service)), 5000));
    }

    /** Taps a notification button: its pending intent starts the service with the button's action. */
    private void press(View shown, int button) {
        // The shadow application only records started services and does not deliver them, so the
        // intent is taken from its queue and handed over here.
        Application app = RuntimeEnvironment.getApplication();
        // Drains earlier recorded starts so the next one taken is the one this click sends.
        while (shadowOf(app).getNextStartedService() != null) {
            // drops earlier starts
        }
        shown.findViewById(button).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        assertNotNull("the button started nothing", sent);
        // Delivers the intent as a start command with flags 0 and start id 1, then settles so the
        // service's reaction is complete before returning.
        controller.withIntent(sent).startCommand(0, 1);
        AppHost.settle();
    }
}
