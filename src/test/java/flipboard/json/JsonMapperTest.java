/*
 * Checks how JsonMapper maps JSON to the models and back. Keys with no model field are kept with
 * the object that held them and written back out when it is serialized, at the top level and in
 * nested objects. Loose values are typed by size and kind, and text that cannot be read, or that
 * has the wrong shape, gives null.
 */
package flipboard.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.model.ConfigSetting;
import flipboard.model.FLObject;
import flipboard.model.UserState$Data;

/** JSON as the models are read from and written to the server. */
@RunWith(RobolectricTestRunner.class)
public class JsonMapperTest {

    @Test
    public void fieldNamesAreKeysAndUnknownKeysSurvive() {
        // "since" is unknown to a muted author and "futureFlag" is unknown to the state data; both
        // must come back after a round trip.
        String json = "{\"hiddenURLStrings\":[\"http://a.example/1\"],\"mutedAuthors\":[{\"serviceName\":\"flipboard\",\"authorID\":\"7\",\"since\":12}],"
                + "\"futureFlag\":{\"on\":true,\"level\":3}}";
        UserState$Data data = JsonMapper.fromJson(json, UserState$Data.class);
        assertEquals("http://a.example/1", data.hiddenURLStrings.get(0));
        assertEquals("7", data.mutedAuthors.get(0).authorID);
        // The unknown number 12 fits an int, so it is read as Integer.
        assertEquals(Integer.valueOf(12), data.mutedAuthors.get(0).getUnknownElements().get("since"));
        FLObject future = data.getUnknownElements().getObject("futureFlag");
        assertTrue(future.getBoolean("on", false));

        FLObject written = JsonMapper.fromJson(JsonMapper.toJson(data), FLObject.class);
        // The holder of unknown keys must not itself be written out as a "_more" key.
        assertFalse("holder written as a key", written.containsKey("_more"));
        assertEquals(3, ((FLObject) written.get("futureFlag")).get("level"));
        FLObject author = (FLObject) ((List<?>) written.get("mutedAuthors")).get(0);
        assertEquals(12, author.get("since"));
        assertEquals("7", author.get("authorID"));
    }

    @Test
    public void looseValuesAndBadText() {
        // 5 fits an int and becomes Integer; 12345678901 is above 2147483647 and becomes Long; 1.5
        // becomes Double; the null value still keeps its key.
        FLObject values = JsonMapper.fromJson("{\"small\":5,\"big\":12345678901,\"real\":1.5,\"list\":[1,\"two\"],\"nothing\":null}", FLObject.class);
        assertEquals(Integer.valueOf(5), values.get("small"));
        assertEquals(Long.valueOf(12345678901L), values.get("big"));
        assertEquals(Double.valueOf(1.5), values.get("real"));
        assertEquals("two", ((List<?>) values.get("list")).get(1));
        assertTrue(values.containsKey("nothing"));

        // Truncated JSON gives null instead of an exception, and so does an array read as an
        // object.
        assertNull(JsonMapper.fromJson("{\"UsageV2Host\": ", ConfigSetting.class));
        assertNull(JsonMapper.fromJson("[1,2]", FLObject.class));
        ConfigSetting config = JsonMapper.fromJson("{\"UsageV2Host\":\"http://u.example/usage\",\"maxNumberWidgetItems\":4}", ConfigSetting.class);
        assertEquals("http://u.example/usage", config.UsageV2Host);
        assertEquals(4, config.maxNumberWidgetItems);
    }
}
