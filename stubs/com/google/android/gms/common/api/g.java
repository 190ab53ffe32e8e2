// Stand-in for Google Play services' GoogleApiClient.ConnectionCallbacks (ProGuard name api.g).
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface g {
    /** The client connected (onConnected). */
    void a(Bundle connectionHint);

    /** The connection was suspended (onConnectionSuspended). */
    void a(int cause);
}
