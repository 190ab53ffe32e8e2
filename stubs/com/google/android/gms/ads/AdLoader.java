// Stand-in for Google Mobile Ads' native AdLoader. It holds what the builder gathered; the caller
// makes the ad request through a PublisherAdView, which gets no ad here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * No loadAd exists here and nothing is loaded, whereas the library's AdLoader requests native ads
 * through loadAd and reports them to the set listeners.
 */
public final class AdLoader {
    final CustomEventExtrasCheck extrasCheck;
    /** Told when loading fails. */
    public final AdListener adListener;
    public final Context context;
    /** The ad unit id. */
    public final String adUnitId;
    /** Builds this loader's requests. */
    public final PublisherAdRequestFactory requestFactory;
    final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdLoadedListener;
    final NativeContentAd.OnContentAdLoadedListener contentAdLoadedListener;
    final boolean returnUrlsForImageAssets;
    final int imageOrientation;

    public AdLoader(Context context, PublisherAdRequestFactory requests, CustomEventExtrasCheck extrasCheck, String adUnitId,
                    AdListener failureListener, NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener,
                    NativeContentAd.OnContentAdLoadedListener contentListener, boolean imageUrlsOnly, int imageOrientation) {
        this.context = context;
        this.requestFactory = requests;
        this.extrasCheck = extrasCheck;
        this.adUnitId = adUnitId;
        this.adListener = failureListener;
        this.appInstallAdLoadedListener = appInstallListener;
        this.contentAdLoadedListener = contentListener;
        this.returnUrlsForImageAssets = imageUrlsOnly;
        this.imageOrientation = imageOrientation;
    }

    /** Whether the custom event extras can go with a request. */
    public boolean acceptsCustomEventExtras(Bundle customEventExtras) {
        return extrasCheck.accepts(customEventExtras);
    }

    /** AdLoader.Builder: the context and ad unit, the listeners the caller sets, and two loading options. */
    public static final class Builder {
        /** Told when loading fails. */
        public AdListener adListener;
        /** Told when an app install ad loads. */
        public NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdLoadedListener;
        /** Told when a content ad loads. */
        public NativeContentAd.OnContentAdLoadedListener contentAdLoadedListener;
        public final Context context;
        /** The ad unit id. */
        public final String adUnitId;
        /** Whether image assets come as URLs only, without drawables. */
        public boolean returnUrlsForImageAssets;
        /** Preferred image orientation: 0 any, 1 portrait, 2 landscape. */
        public int imageOrientation;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }
    }
}
