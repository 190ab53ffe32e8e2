package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.testing.AppHost;

/**
 * The server's static files as RemoteFileWatcher keeps them: downloaded once with their ETag, then
 * checked with If-None-Match and kept on a 304, and a 418 during maintenance passed to the
 * listeners with the server's reason.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteFileWatcherTest {
    private FlipboardManager manager;

    @Before
    public void startInFront() throws Exception {
        AppHost.pointAtLocalServer();
        // remote files are fetched while the app is in front
        ServerCalls.inFront();
        manager = FlipboardManager.sharedInstance;
    }

    @Test
    public void fileIsKeptWhileItsETagStillMatches() {
        Heard heard = new Heard();
        RemoteFileWatcher watcher = manager.loadFile("apiClients.json", heard);
        assertTrue(ServerCalls.await(() -> heard.contents.size() == 1));
        assertTrue(heard.contents.get(0), heard.contents.get(0).contains("\"briefing\""));
        String etag = manager.prefs.getString("ETag-/v1/static/apiClients.json", null);
        assertNotNull(etag);

        // an hour later the copy is stale; the server answers 304 and the copy is kept as checked now
        assertTrue(watcher.file.setLastModified(System.currentTimeMillis() - 2 * 60 * 60 * 1000L));
        long stale = watcher.file.lastModified();
        watcher.checkForUpdate(false);
        assertTrue(ServerCalls.await(() -> watcher.file.lastModified() > stale));
        assertEquals(1, heard.contents.size());
        assertEquals(etag, manager.prefs.getString("ETag-/v1/static/apiClients.json", null));
        assertTrue(watcher.loaded);
    }

    /** The served config replaces the bundled one as soon as the first screen resumes the network, not at the timed check a minute later. */
    @Test
    public void servedConfigArrivesWhenTheNetworkResumes() throws Exception {
        String served = AppHost.server().getBaseUrl() + "/account/help";
        assertTrue(ServerCalls.await(() -> served.equals(manager.getConfigSetting().AccountHelpURLString)));
    }

    @Test
    public void maintenanceReasonReachesTheListeners() throws Exception {
        Heard heard = new Heard();
        AppHost.server().setMaintenance(true, "Back at noon");
        try {
            manager.loadFile("externalLibraryFeeds.json", heard);
            assertTrue(ServerCalls.await(() -> !heard.errors.isEmpty()));
        } finally {
            AppHost.server().setMaintenance(false, null);
        }
        assertEquals("Back at noon", heard.errors.get(0));
        assertTrue(heard.contents.isEmpty());
    }

    /** What a file listener heard. */
    private static final class Heard implements RemoteFileListener {
        final List<String> contents = new CopyOnWriteArrayList<>();
        final List<String> errors = new CopyOnWriteArrayList<>();

        @Override
        public void onContentString(String message) {
            errors.add(message);
        }

        @Override
        public void onContentBytes(String watchedName, byte[] buffer, boolean isTemporary) {
            contents.add(new String(buffer, StandardCharsets.UTF_8));
        }

        @Override
        public void onError(String message) {
            errors.add(message);
        }
    }
}
