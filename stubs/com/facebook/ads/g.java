// Stand-in for Facebook Audience Network's NativeAd under its ProGuard name (g). There is no ad
// network here: loading always ends in a no-fill error, told to the listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class g extends NativeAd {
    /** The loaded ad's content; null until an ad loads, which never happens here. */
    public NativeAdContent b_3;
    /** The placement id. */
    public final String c;

    public g(Context context, String placementId) {
        this.c = placementId;
    }

    /** loadAd(). */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (a != null) {
                    a.a(g.this, new b(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    /** isAdLoaded(). */
    public boolean b() {
        return b_3 != null;
    }
}
