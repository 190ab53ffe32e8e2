// Stand-in for Google Mobile Ads' AdListener. Subclasses override what they need;
// onAdFailedToLoad(int) is the failure callback.
package com.google.android.gms.ads;

/**
 * Only the failure callback exists here; the library's AdListener also has onAdLoaded, onAdOpened,
 * onAdClosed and onAdLeftApplication.
 */
public abstract class AdListener {
    /** Error codes passed to onAdFailedToLoad(int). */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /** The ad failed to load. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
