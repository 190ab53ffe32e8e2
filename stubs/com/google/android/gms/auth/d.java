// Stand-in for Google Play services' GoogleAuthUtil (ProGuard name auth.d). No Google account is
// signed in on this device: asking for a token reports that the user did not sign in.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class d {
    private d() {
    }

    /** getToken(context, accountName, scope). */
    public static String a(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        throw new GoogleAuthException(accountName == null
                ? "No Google account is signed in" : "The user did not sign in to " + accountName);
    }

    /** clearToken(context, token): no token is ever handed out, so none is held. */
    public static void a(Context context, String token) throws IOException, GoogleAuthException {
    }
}
