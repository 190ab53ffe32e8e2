// Stand-in for Google Mobile Ads' native ad loader's request factory (ProGuard name
// com.google.ads.aa): turns a request into a builder the loader can add to.
package com.google.ads;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.b;
import com.google.android.gms.ads.doubleclick.c;

public final class aa {
    private final Context context;

    public aa(Context context) {
        this.context = context;
    }

    /** A request builder that starts from the given request. */
    public c a(b request) {
        return new c(request);
    }
}
