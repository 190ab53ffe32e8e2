// Stand-in for Google Play services' Plus entry point: the API and scope names the sign-in client
// asks for, and the People and Account APIs. No account is ever signed in on this device.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {
    /** The Plus API. */
    public static final String API = "plus";
    /** Scope: Plus login. */
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    /** Scope: basic profile. */
    public static final String SCOPE_PLUS_PROFILE = "profile";

    private Plus() {
    }

    /** The signed-in person. */
    public interface Person {
        String getDisplayName();
    }

    /** People API. */
    public static final class PeopleApi {
        private PeopleApi() {
        }

        /** The current person, or null when no one is signed in. */
        public static Person getCurrentPerson(GoogleApiClient client) {
            // Always null for any client; the library's People API returns the signed-in person
            // once the client is connected.
            return null;
        }
    }

    /** Account API. */
    public static final class AccountApi {
        private AccountApi() {
        }

        /** The signed-in account's name, or null when no one is signed in. */
        public static String getAccountName(GoogleApiClient client) {
            return null;
        }

        /** Clears the default account: there is none. */
        public static void clearDefaultAccount(GoogleApiClient client) {
        }
    }
}
