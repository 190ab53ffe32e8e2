// Stand-in for Google Mobile Ads' NativeContentAd.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
    /** NativeContentAd.OnContentAdLoadedListener. */
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
