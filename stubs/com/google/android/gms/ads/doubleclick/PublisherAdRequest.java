// Stand-in for Google Mobile Ads' PublisherAdRequest: a built request, holding the extras bundles
// keyed by the mediation adapter class they are for.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class PublisherAdRequest {
    final Map<Class<?>, Bundle> extras;

    PublisherAdRequest(Map<Class<?>, Bundle> extras) {
        this.extras = extras;
    }

    /** The extras for an adapter class, or null. */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return extras.get(adapterClass);
    }

    /** PublisherAdRequest.Builder. */
    public static final class Builder {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        public Builder() {
        }

        /** A builder that starts from an existing request. */
        public Builder(PublisherAdRequest request) {
            extras.putAll(request.extras);
        }

        /** Adds the extras for an adapter class. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle customEventExtras) {
            extras.put(adapterClass, customEventExtras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new HashMap<>(extras));
        }
    }
}
