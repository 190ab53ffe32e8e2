// Stand-in for Google Play services' GoogleApiClient.OnConnectionFailedListener (ProGuard name api.h).
package com.google.android.gms.common.api;

public interface h {
    /** The connection failed (onConnectionFailed). */
    void a(com.google.android.gms.common.a result);
}
