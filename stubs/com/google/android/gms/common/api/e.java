// Stand-in for Google Play services' GoogleApiClient (ProGuard name api.e). Play services are not
// on this device: connecting never succeeds, and the failure listener is told so on the main
// thread with a result that has no resolution.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class e {
    private final h failureListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    e(h failureListener) {
        this.failureListener = failureListener;
    }

    /** connect(): reports SERVICE_MISSING to the failure listener. */
    public void a() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                failureListener.a(new com.google.android.gms.common.a(1, null));
            }
        });
    }

    /** disconnect(): there is never a connection to close. */
    public void b() {
    }

    /** isConnected(). */
    public boolean c() {
        return false;
    }
}
