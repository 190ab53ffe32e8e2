// Stand-in for Google Play services' GooglePlayServicesAvailabilityException: Play services can't
// be used; getConnectionStatusCode() is the availability status (as GooglePlayServicesUtil.isGooglePlayServicesAvailable(Context) returns it).
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int status, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = status;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
