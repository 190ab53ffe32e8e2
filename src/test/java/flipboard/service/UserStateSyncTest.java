/*
 * Checks how the user's section list is kept in step with the server's stored state and its
 * revision number. A fresh account is signed up before each test. Another device is imitated by
 * posting a state straight to putState with a chosen base revision. The server's state and
 * revision are read through getState and compared with the app's sections and revision by polling.
 * serverRevision gives -1 while the server holds no revision.
 */
package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import flipboard.io.NetworkManager;
import flipboard.testing.AppHost;

/**
 * The user state kept on the server: a change of the user's sections is put there after the
 * debounce, a newer server state announced in the feed stream is fetched and adopted, and a put
 * refused for its old revision makes the app take the server's state.
 */
@RunWith(RobolectricTestRunner.class)
public class UserStateSyncTest {
    private FlipboardManager manager;
    private String uid;

    /**
     * Each test starts from a new account, so the server holds no state for it until something is
     * put.
     */
    @Before
    public void signUp() throws Exception {
        AppHost.pointAtLocalServer();
        AppHost.settle();
        manager = FlipboardManager.sharedInstance;
        uid = ServerCalls.signUp("Sam Sync");
    }

    @Test
    public void followedSectionIsPutToTheServer() throws Exception {
        // Adding a section is what triggers the put, after the debounce.
        manager.currentUser.addSection(new Section("flipboard/topic/technology", "Technology", "flipboard", null, false), "test");

        // Polls the server's stored sections until the put lands.
        assertTrue("state never put", ServerCalls.await(() -> serverSections().contains("flipboard/topic/technology")));
        // The app adopts the revision the server assigned, so both must match once the put is
        // done.
        assertTrue(ServerCalls.await(() -> manager.currentUser.getRevision() == serverRevision()));
        // The default cover stories section is not part of the state that is put.
        assertFalse(serverSections().contains("auth/flipboard/coverstories"));
    }

    @Test
    public void changeMadeOfflineIsStoredForTheNextStart() throws Exception {
        // Disabling mobile data makes the app consider itself offline, as the assert checks; the
        // finally block restores it so later network use still works.
        NetworkManager.instance.setMobileDataSetting("disabled");
        try {
            assertFalse(NetworkManager.instance.isOnline());
            manager.currentUser.addSection(new Section("flipboard/topic/technology", "Technology", "flipboard", null, false), "test");
        } finally {
            NetworkManager.instance.setMobileDataSetting("enabled");
        }
        // A one-element array lets the anonymous handler store the value from inside the callback.
        int[] syncNeeded = {0};
        manager.runDatabaseTask("userstate", true, new DatabaseHandler() {
            @Override
            protected void execute() {
                // Reads the stored sync flag for this user's row; if there is no row, 0 stays and
                // the test fails.
                query("SELECT syncNeeded FROM userstate WHERE uid = ?", uid);
                if (cursor.moveToNext()) {
                    syncNeeded[0] = getInt("syncNeeded");
                }
            }
        });
        // A positive value means the change is still marked as needing a sync.
        assertTrue("pending sync not stored", syncNeeded[0] > 0);
    }

    @Test
    public void newerServerStateInTheFeedIsAdopted() throws Exception {
        // Base revision -1 matches the server having no state yet for this new account; the server
        // then holds science and food.
        putFromAnotherDevice(-1, "flipboard/topic/science", "flipboard/topic/food");

        // a feed load carries the server's state revision, which the app finds newer than its own
        Section section = new Section("flipboard/topic/travel", "Travel", "flipboard", null, false);
        // Nothing in the app's sections changed; the new state can only reach the app through this
        // feed load.
        assertTrue(section.fetchItems(true, null, null));

        assertTrue(ServerCalls.await(() -> localSections().contains("flipboard/topic/food")));
        assertTrue(localSections().contains("flipboard/topic/science"));
        // Adopting the server state also takes over its revision.
        assertEquals(serverRevision(), manager.currentUser.getRevision());
        // Cover stories stays first locally even though the server state never had it.
        assertEquals("auth/flipboard/coverstories", manager.currentUser.sections.get(0).tocSection.remoteid);
    }

    @Test
    public void putRefusedForAnOldRevisionTakesTheServerState() throws Exception {
        manager.currentUser.addSection(new Section("flipboard/topic/technology", "Technology", "flipboard", null, false), "test");
        // The first put must finish and be adopted, so seen is the revision the app now bases its
        // puts on.
        assertTrue(ServerCalls.await(() -> serverRevision() > 0 && manager.currentUser.getRevision() == serverRevision()));
        int seen = serverRevision();
        // Puts on top of seen, so the server moves to seen + 1 with science as its only section.
        putFromAnotherDevice(seen, "flipboard/topic/science");

        // this put is based on the revision the other device has already replaced
        manager.currentUser.addSection(new Section("flipboard/topic/food", "Food", "flipboard", null, false), "test");

        // The app's put for food still carries the base seen, which the server has replaced, so it
        // is refused and the app takes the server's state instead.
        assertTrue(ServerCalls.await(() -> localSections().contains("flipboard/topic/science")));
        // Only the other device's put raised the revision; the refused put did not.
        assertEquals(seen + 1, serverRevision());
        assertEquals(serverRevision(), manager.currentUser.getRevision());
        // The server state never had technology after the other device's put, so the app drops it.
        assertFalse(localSections().contains("flipboard/topic/technology"));
        // Food was not added on the server, so science is its only section.
        assertEquals(1, serverSections().size());
    }

    /**
     * Builds the state JSON by hand; ("a", "b") gives
     * {"tocSections":[{"remoteid":"a","service":"flipboard"},{"remoteid":"b","service":"flipboard"}]},
     * which is sent URL-encoded as the form field data with the given base revision.
     */
    private void putFromAnotherDevice(int revision, String... remoteids) throws Exception {
        StringBuilder sections = new StringBuilder();
        for (String id : remoteids) {
            sections.append(sections.length() == 0 ? "" : ",").append("{\"remoteid\":\"").append(id).append("\",\"service\":\"flipboard\"}");
        }
        String data = "{\"tocSections\":[" + sections + "]}";
        JsonObject answer = ServerCalls.post("/v1/social/putState/" + uid + "?type=user&revision=" + revision,
                "data=" + URLEncoder.encode(data, "UTF-8"));
        // The server's whole answer is the failure message, so a refused put shows why.
        assertTrue(answer.toString(), answer.get("success").getAsBoolean());
    }

    private JsonObject serverState() {
        // Checked exceptions are rethrown as AssertionError so this can be called inside polling
        // conditions.
        try {
            return ServerCalls.get("/v1/social/getState/" + uid + "?type=user");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private int serverRevision() {
        JsonObject state = serverState();
        // The revision arrives as a string and is parsed; with no revision yet the result is -1,
        // matching the base a first put uses.
        return state.has("revision") ? Integer.parseInt(state.get("revision").getAsString()) : -1;
    }

    private List<String> serverSections() {
        List<String> ids = new ArrayList<>();
        JsonObject state = serverState();
        // A state-less answer gives an empty list rather than an error.
        if (state.has("state")) {
            // The sections sit at state.data.tocSections in the server's answer.
            for (JsonElement e : state.getAsJsonObject("state").getAsJsonObject("data").getAsJsonArray("tocSections")) {
                ids.add(e.getAsJsonObject().get("remoteid").getAsString());
            }
        }
        return ids;
    }

    private List<String> localSections() {
        List<String> ids = new ArrayList<>();
        for (Section s : manager.currentUser.sections) {
            ids.add(s.tocSection.remoteid);
        }
        return ids;
    }
}
