// Stand-in for Google Mobile Ads' native ad loader's request factory: turns a request into a
// builder the loader can add to.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public final class PublisherAdRequestFactory {
    private final Context context;

    public PublisherAdRequestFactory(Context context) {
        this.context = context;
    }

    /** A request builder that starts from the given request. */
    public PublisherAdRequest.Builder newBuilder(PublisherAdRequest request) {
        return new PublisherAdRequest.Builder(request);
    }
}
