// Stand-in for Google Play services' Plus entry point (ProGuard name plus.d): the API and scope
// names the sign-in client asks for, and the People and Account APIs. No account is ever signed
// in on this device.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.e;

public final class d {
    /** The Plus API. */
    public static final String c = "plus";
    /** Scope: Plus login. */
    public static final String d = "https://www.googleapis.com/auth/plus.login";
    /** Scope: basic profile. */
    public static final String e = "profile";

    private d() {
    }

    /** The signed-in person; d() is the display name. */
    public interface Person {
        String d();
    }

    /** People API. */
    public static final class g {
        private g() {
        }

        /** The current person, or null when no one is signed in. */
        public static Person a(e client) {
            return null;
        }
    }

    /** Account API. */
    public static final class h {
        private h() {
        }

        /** The signed-in account's name, or null when no one is signed in. */
        public static String b(e client) {
            return null;
        }

        /** Clears the default account: there is none. */
        public static void a(e client) {
        }
    }
}
