// Stand-in for Facebook Audience Network's AdListener under its plain names; it is a c, so it can
// be set where the ProGuard-named listener is expected.
package com.facebook.ads;

public interface AdListener extends c {
    void onError(Ad ad, AdError error);

    void onAdLoaded();

    void onAdClicked(Ad ad);

    @Override
    default void a(a_2 ad, b error) {
        onError(ad, error);
    }

    @Override
    default void a() {
        onAdLoaded();
    }

    @Override
    default void a(a_2 ad) {
        onAdClicked(ad);
    }
}
