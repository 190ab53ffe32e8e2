// Stand-in for Google Play services' UserRecoverableAuthException: the user could fix the failure
// through mIntent.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    public final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.mIntent = intent;
    }
}
