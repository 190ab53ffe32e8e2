/*
 * Checks that copying a user state and serializing the copy keeps every field the server sent,
 * unknown keys included. The test changes the copy and confirms that the server's state stays the
 * same, so the lists must not be shared between the two.
 */
package flipboard.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.json.JsonMapper;

/** The user's state as the server sends it survives the copy a sync sends back. */
@RunWith(RobolectricTestRunner.class)
public class UserStateTest {

    @Test
    public void syncCopyKeepsWhatTheServerSent() {
        // The revision comes as the string "4" and must come back as the number 4.
        String json = "{\"success\":true,\"state\":{\"type\":\"user\",\"revision\":\"4\",\"data\":{"
                + "\"hiddenURLStrings\":[\"http://a.example/1\"],\"mutedSourceDomains\":[\"b.example\"],"
                + "\"selectedShareServices\":[\"socialnet\"],\"prominenceOverrideType\":\"topic\","
                + "\"webOnlySetting\":\"kept\"}}}";
        UserState fromServer = JsonMapper.fromJson(json, UserState.class);
        // The copy is made with the copy constructor; the add below must change only the copy.
        UserState copy = new UserState(fromServer);
        copy.state.data.mutedSourceDomains.add("c.example");

        // What a sync sends is read back from the copy's serialized data, so the check covers what
        // is written, not just what is held.
        UserState$Data sent = JsonMapper.fromJson(JsonMapper.toJson(copy.state.data), UserState$Data.class);
        assertEquals(Arrays.asList("http://a.example/1"), sent.hiddenURLStrings);
        assertEquals(Arrays.asList("b.example", "c.example"), sent.mutedSourceDomains);
        assertEquals(Arrays.asList("socialnet"), sent.selectedShareServices);
        assertEquals("topic", sent.prominenceOverrideType);
        // webOnlySetting has no model field and must still be kept in the copy's unknown elements.
        assertEquals("kept", sent.getUnknownElements().getString("webOnlySetting"));
        assertEquals(4, copy.getRevision());
        // the copy is changed, not what came from the server
        assertTrue(fromServer.state.data.mutedSourceDomains.equals(Arrays.asList("b.example")));
    }
}
