// Stand-in for Google Mobile Ads' PublisherAdRequest (ProGuard name doubleclick.b): a built
// request, holding the extras bundles keyed by the mediation adapter class they are for.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.Map;

public final class b {
    final Map<Class<?>, Bundle> extras;

    b(Map<Class<?>, Bundle> extras) {
        this.extras = extras;
    }

    /** The custom event extras for an adapter class, or null. */
    public Bundle a(Class<?> adapterClass) {
        return extras.get(adapterClass);
    }
}
