// Stand-in for Google Play services' availability helper GooglePlayServicesUtil. Play services are
// not on this device, so every check answers SERVICE_MISSING.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    /** Status: Play services are missing on the device. 0 would mean available. */
    static final int SERVICE_MISSING = 1;

    private GooglePlayServicesUtil() {
    }

    /** Whether Play services can be used: 0 if so; here always SERVICE_MISSING. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }

    /** A dialog telling the user why Play services can't be used, for a status from isGooglePlayServicesAvailable() or an auth error. */
    public static Dialog getErrorDialog(int status, Activity activity) {
        // A dialog is built for every status, 0 included, with only an OK button; the library's
        // dialog offers to install or update Play services.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available on this device (status " + status + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
