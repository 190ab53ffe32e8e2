/*
 * Base for per-service handlers that react to user sign-in and sign-out with an Android context.
 */
package flipboard.service;

import android.content.Context;

import flipboard.util.Log;

public abstract class ServiceHandler {
    public static Log log = Log.getLog("push notification");
    protected static boolean defaultEnabled = true;

    public Context context;

    public ServiceHandler(Context context) {
        this.context = context;
    }

    public static boolean isActiveFor(User user) {
        // Active only when no data-use dialog is pending and the user exists and either has a uid
        // or defaults are enabled.
        return !FlipboardManager.sharedInstance.shouldShowDataUseDialog && user != null && (user.hasUid() || defaultEnabled);
    }

    public abstract boolean isSupported(Context context);
    public abstract void onSignIn(User user);
    public abstract void onSignOut(User user);
}
