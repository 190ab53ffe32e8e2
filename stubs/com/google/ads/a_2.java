// Stand-in for Google Mobile Ads' native AdLoader (ProGuard name com.google.ads.a_2). It holds
// what the builder gathered; the caller makes the ad request through a PublisherAdView, which
// gets no ad here.
package com.google.ads;

import android.content.Context;
import android.os.Bundle;

public final class a_2 {
    final q a;
    /** Told when loading fails. */
    public final com.google.android.gms.ads.a_2 b;
    public final Context c;
    /** The ad unit id. */
    public final String d;
    /** Builds this loader's requests. */
    public final aa e;
    final com.google.ads.a.c f;
    final com.google.ads.a.e g;
    final boolean h;
    final int i;

    public a_2(Context context, aa requests, q extrasCheck, String adUnitId,
               com.google.android.gms.ads.a_2 failureListener, com.google.ads.a.c appInstallListener,
               com.google.ads.a.e contentListener, boolean imageUrlsOnly, int imageOrientation) {
        this.c = context;
        this.e = requests;
        this.a = extrasCheck;
        this.d = adUnitId;
        this.b = failureListener;
        this.f = appInstallListener;
        this.g = contentListener;
        this.h = imageUrlsOnly;
        this.i = imageOrientation;
    }

    /** Whether the custom event extras can go with a request. */
    public boolean a(Bundle customEventExtras) {
        return a.a(customEventExtras);
    }
}
