// Stand-in for Facebook Audience Network's AdListener.
package com.facebook.ads;

/**
 * Here onAdLoaded takes no Ad, unlike the library's listener.
 */
public interface AdListener {
    /** The ad failed to load. */
    void onError(Ad ad, AdError error);

    /** The ad loaded. */
    void onAdLoaded();

    /** The user clicked the ad. */
    void onAdClicked(Ad ad);
}
