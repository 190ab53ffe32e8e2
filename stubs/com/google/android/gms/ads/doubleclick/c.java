// Stand-in for Google Mobile Ads' PublisherAdRequest.Builder (ProGuard name doubleclick.c).
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class c {
    private final Map<Class<?>, Bundle> extras = new HashMap<>();

    public c() {
    }

    /** A builder that starts from an existing request. */
    public c(b request) {
        extras.putAll(request.extras);
    }

    /** Adds the custom event extras for an adapter class. */
    public c a(Class<?> adapterClass, Bundle customEventExtras) {
        extras.put(adapterClass, customEventExtras);
        return this;
    }

    /** build(). */
    public b a() {
        return new b(new HashMap<>(extras));
    }
}
