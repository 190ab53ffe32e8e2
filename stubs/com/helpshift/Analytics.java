// Stand-in for the Helpshift SDK's analytics. There is no Helpshift server:
// events go to the log.
package com.helpshift;

import android.util.Log;

import org.json.JSONObject;

public final class Analytics {
    private Analytics() {
    }

    /** Records an event of a type with its data. */
    public static void recordEvent(String type, JSONObject data) {
        Log.d("Helpshift", "event " + type + " " + data);
    }
}
