package flipboard.app;

import android.content.Context;

import java.io.IOException;

import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/**
 * Robolectric starts this in place of the manifest's FlipboardApplication (it looks for the
 * Test-prefixed name beside it): the same start, run again for every test in one process. A device
 * starts the app once per process, so the process-wide manager the previous test's start left is
 * dropped first, as a fresh process would have none. The server settings point at the local server
 * before the start, so no request of the app leaves this machine.
 */
public class TestFlipboardApplication extends FlipboardApplication {
    @Override
    public void onCreate() {
        FlipboardManager.sharedInstance = null;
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
