// Stand-in for Google Play services' GoogleApiClient.Builder (ProGuard name api.f).
package com.google.android.gms.common.api;

import android.content.Context;

public final class f {
    private final h failureListener;

    public f(Context context, g callbacks, h failureListener) {
        this.failureListener = failureListener;
    }

    /** addApi / addScope: nothing can be connected here, so the choice is not kept. */
    public f a(String apiOrScope) {
        return this;
    }

    /** build(). */
    public e a() {
        return new e(failureListener);
    }
}
