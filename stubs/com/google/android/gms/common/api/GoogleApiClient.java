// Stand-in for Google Play services' GoogleApiClient. Play services are not on this device:
// connecting never succeeds, and the failure listener is told so on the main thread with a result
// that has no resolution.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {
    private final OnConnectionFailedListener failureListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    GoogleApiClient(OnConnectionFailedListener failureListener) {
        this.failureListener = failureListener;
    }

    /** Reports SERVICE_MISSING to the failure listener. */
    public void connect() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Code 1 matches SERVICE_MISSING, and the null resolution makes hasResolution()
                // false, so the caller has nothing to start.
                failureListener.onConnectionFailed(new ConnectionResult(1, null));
            }
        });
    }

    /** There is never a connection to close. */
    public void disconnect() {
    }

    public boolean isConnected() {
        return false;
    }

    /** GoogleApiClient.Builder. */
    public static final class Builder {
        private final OnConnectionFailedListener failureListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failureListener) {
            // The context and the connection callbacks are dropped, since onConnected and
            // onConnectionSuspended are never called here.
            this.failureListener = failureListener;
        }

        /** addApi / addScope: nothing can be connected here, so the choice is not kept. */
        public Builder addApiOrScope(String apiOrScope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(failureListener);
        }
    }

    /** GoogleApiClient.ConnectionCallbacks. */
    public interface ConnectionCallbacks {
        /** The client connected. */
        void onConnected(Bundle connectionHint);

        /** The connection was suspended. */
        void onConnectionSuspended(int cause);
    }

    /** GoogleApiClient.OnConnectionFailedListener. */
    public interface OnConnectionFailedListener {
        /** The connection failed. */
        void onConnectionFailed(ConnectionResult result);
    }
}
