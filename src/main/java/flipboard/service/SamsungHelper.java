/*
 * Holds a global on/off flag and two static entry points that both end in the same
 * startActivityForResult call; the class cannot be instantiated.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Intent;

/**
 * Sign-in through the Samsung account app (package com.osp.app.signin), offered on the account
 * screen only while enabled and that app is installed. The account app hands back an access
 * token and its server addresses to the caller's onActivityResult (request code 200).
 */
public final class SamsungHelper {
    public static boolean enabled;

    private SamsungHelper() {
    }

    /**
     * No disclaimer of the app's own comes first, so sign-in goes straight to the account app.
     */
    public static void startSignIn(Activity activity) {
        continueSignIn(activity);
    }

    public static void continueSignIn(Activity activity) {
        // setPackage limits the intent to that one app; when it is not installed,
        // startActivityForResult throws ActivityNotFoundException.
        Intent intent = new Intent("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN");
        intent.setPackage("com.osp.app.signin");
        activity.startActivityForResult(intent, 200);
    }
}
