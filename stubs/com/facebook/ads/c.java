// Stand-in for Facebook Audience Network's AdListener under its ProGuard name (c).
package com.facebook.ads;

public interface c {
    /** The ad failed to load (onError). */
    void a(a_2 ad, b error);

    /** The ad loaded (onAdLoaded). */
    void a();

    /** The user clicked the ad (onAdClicked). */
    void a(a_2 ad);
}
