// Stand-in for Google Play services' AdvertisingIdClient. Play services are not on this device,
// so there is no advertising id: the lookup fails (and, as the real one, refuses the main thread).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("The advertising id can't be read on the main thread");
        }
        // This always fails, whereas the library returns an Info when Play services answer and
        // throws GooglePlayServicesNotAvailableException when they are absent.
        throw new IOException("Google Play services are not available on this device");
    }

    /** An advertising id and whether the user limited ad tracking. */
    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        private Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
