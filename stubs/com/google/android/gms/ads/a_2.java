// Stand-in for Google Mobile Ads' AdListener (ProGuard name ads.a_2). Subclasses override what
// they need; a(int) is the failure callback (onAdFailedToLoad).
package com.google.android.gms.ads;

public abstract class a_2 {
    /** Error codes passed to a(int). */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /** The ad failed to load. */
    public void a(int errorCode) {
    }
}
