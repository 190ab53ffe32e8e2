package flipboard.app;

import android.content.Context;

import java.io.IOException;

import flipboard.service.FlipboardManager;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.MediaPlayerService;
import flipboard.testing.AppHost;

/**
 * Robolectric starts this in place of the manifest's FlipboardApplication (it looks for the
 * Test-prefixed name beside it): the same start, run again for every test in one process. A device
 * starts the app once per process, so the process-wide singletons the previous test left (the
 * manager, the audio manager and player service, the count of started screens) are dropped first, as a fresh process has none.
 * The server settings point at the local server before the start, so no request of the app leaves
 * this machine.
 */
public class TestFlipboardApplication extends FlipboardApplication {
    @Override
    public void onCreate() {
        FlipboardManager.sharedInstance = null;
        FLAudioManager.instance = null;
        MediaPlayerService.instance = null;
        MediaPlayerService.running = false;
        // No screen of this process is started yet, and no one listens for the app's state.
        flipboard.toolbox.AppStateHelper.getInstance().startedActivityCount = 0;
        flipboard.toolbox.AppStateHelper.getInstance().observers = flipboard.toolbox.Dispatcher.EMPTY;
        try {
            String url = AppHost.server().getBaseUrl();
            getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).edit()
                    .putString("server_baseurl", url)
                    .putString("adserver_baseurl", url)
                    .commit();
        } catch (IOException e) {
            throw new IllegalStateException("local server", e);
        }
        super.onCreate();
    }
}
