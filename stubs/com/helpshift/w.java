// Stand-in for the Helpshift SDK's analytics (ProGuard name w). There is no Helpshift server:
// events go to the log.
package com.helpshift;

import android.util.Log;

import org.json.JSONObject;

public final class w {
    private w() {
    }

    /** Records an event of a type with its data. */
    public static void a(String type, JSONObject data) {
        Log.d("Helpshift", "event " + type + " " + data);
    }
}
