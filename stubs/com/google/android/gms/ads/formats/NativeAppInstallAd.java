// Stand-in for Google Mobile Ads' NativeAppInstallAd.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {
    /** NativeAppInstallAd.OnAppInstallAdLoadedListener. */
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
