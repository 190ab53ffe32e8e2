/*
 * Holds one boolean setting as a public static field, which Settings loads from the
 * settings_facebook preferences, and STRINGS, which maps that setting's key to its label resource.
 */
package flipboard.settings;

import flipboard.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the facebook service (see Settings).
 */
public final class Facebook {
    /**
     * Whether likes are also posted to facebook; asked once, on the first like in a public
     * magazine.
     */
    public static boolean implicit_share_facebook;

    public static final Map<String, Integer> STRINGS = new HashMap<String, Integer>();

    static {
        STRINGS.put("facebook_implicit_share_facebook", R.string.facebook_open_graph_alert_title);
    }

    private Facebook() {
    }
}
