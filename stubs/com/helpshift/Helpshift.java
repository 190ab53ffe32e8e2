// Stand-in for the Helpshift SDK's entry points. There is no Helpshift server here: the help screen
// (app.FaqActivity) shows the FAQ from the app's local data, a support conversation can't be
// started (the user is told so on the help screen), push registration only keeps the token, and
// a push is the SDK's when its "origin" extra is "helpshift".
package com.helpshift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.helpshift.app.FaqActivity;

public final class Helpshift {
    private static final String PREFS = "helpshift";

    private Helpshift() {
    }

    /** Opens the help screen on the list of questions. */
    public static void showFAQs(Activity activity) {
        activity.startActivity(new Intent(activity, FaqActivity.class));
    }

    /** Support conversations need the Helpshift server: the user is told, and the help screen opens instead. */
    public static void showConversation(Activity activity) {
        Toast.makeText(activity, "Contacting support is not available; see the help articles instead.", Toast.LENGTH_LONG).show();
        if (!(activity instanceof FaqActivity)) {
            showFAQs(activity);
        }
    }

    /** Keeps the push registration token. */
    public static void registerDeviceToken(Context context, String token) {
        // Only saved locally; the SDK sends the token to its server for push.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("device_token", token).apply();
    }

    /** Whether the push is the SDK's; it is then consumed (there is no conversation to show it in). */
    public static boolean handlePush(Context context, Intent intent) {
        // Unlike the SDK, no notification is shown for the push.
        return intent != null && "helpshift".equals(intent.getStringExtra("origin"));
    }
}
