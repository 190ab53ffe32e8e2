// Stand-in for Google Play services' GoogleAuthUtil. No Google account is signed in on this
// device: asking for a token reports that the user did not sign in.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        // Every call throws; the library returns a token, or throws UserRecoverableAuthException
        // when the user must consent.
        throw new GoogleAuthException(accountName == null
                ? "No Google account is signed in" : "The user did not sign in to " + accountName);
    }

    /** No token is ever handed out, so none is held. */
    public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
    }
}
