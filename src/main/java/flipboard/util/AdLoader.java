/*
 * Turns one Ad into an Observable that loads it from the Google or Facebook native ad network,
 * chosen by ad_type. Each network branch creates a serialized AsyncSubject and gives it to
 * listener objects. When the network calls back, those listeners push the filled-in Ad and
 * completion, or an error. NoAdMarker turns every failure, including an unknown ad_type, into the
 * same Ad marked "no-ad", so the returned Observable does not end in an error. Facebook requests
 * share a static timestamp in NativeAdUtil that spaces them ten seconds apart.
 */
package flipboard.util;

import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import flipboard.app.FlipboardApplication;
import flipboard.model.Ad;
import flipboard.service.FlipboardManager;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.AsyncSubject;
import rx.subjects.SerializedSubject;

/**
 * Loads advertisements.
 */

public final class AdLoader implements Func1<Ad, Observable<Ad>> {
    @Override
    public Observable<Ad> call(final Ad ad) {
        Observable result;

        if (ad.ad_type.equals("native_google")) {
            // google ad
            FlipboardManager.sharedInstance.checkUiThread("NativeAdHelper:handleGoogleAd");
            // An AsyncSubject replays only its last value and its terminal event, so a subscriber
            // that arrives after the listener fires still gets the Ad. The serialized wrapper lets
            // listeners call it from any thread.
            final SerializedSubject<Object, Object> subject = new SerializedSubject<Object, Object>(AsyncSubject.create());
            com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(FlipboardApplication.instance, ad.placement_id);
            builder.appInstallAdLoadedListener = new GoogleNativeAdReadyListener(ad, subject);
            builder.contentAdLoadedListener = new GoogleAdLoadedListener(ad, subject);
            builder.adListener = new GoogleAdErrorListener(subject);

            // The loader copies its listeners and unit id out of the builder here, so every
            // listener must be set on the builder before this line.
            com.google.android.gms.ads.AdLoader adLoader = new com.google.android.gms.ads.AdLoader(builder.context, new com.google.android.gms.ads.PublisherAdRequestFactory(builder.context),
                    new com.google.android.gms.ads.CustomEventExtrasCheck(), builder.adUnitId, builder.adListener, builder.appInstallAdLoadedListener, builder.contentAdLoadedListener, builder.returnUrlsForImageAssets, builder.imageOrientation);

            com.google.android.gms.ads.doubleclick.PublisherAdRequest request = new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder().build();
            Bundle customEventsBundle = request.getNetworkExtrasBundle(com.google.android.gms.ads.mediation.customevent.CustomEventAdapter.class);
            Bundle customEventExtras = customEventsBundle == null ? new Bundle() : new Bundle(customEventsBundle);
            com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder requestBuilder = adLoader.requestFactory.newBuilder(request);

            // When the extras are refused, failure is reported straight to GoogleAdErrorListener
            // with code 1, which errors the subject and so yields a "no-ad" result.
            if (!adLoader.acceptsCustomEventExtras(customEventExtras)) {
                if (adLoader.adListener != null) {
                    adLoader.adListener.onAdFailedToLoad(1);
                }
            } else {
                // Otherwise the request is loaded through a fluid-size PublisherAdView whose ad
                // and app-event listener is one AdLoaderListener.
                PublisherAdView adView = new PublisherAdView(adLoader.context);
                adView.setAdSizes(com.google.android.gms.ads.AdSize.FLUID);
                adView.setAdUnitId(adLoader.adUnitId);
                com.google.android.gms.ads.AdLoaderListener adListener = new com.google.android.gms.ads.AdLoaderListener(adLoader, adView);
                adView.setAppEventListener(adListener);
                adView.setAdListener(adListener);
                requestBuilder.addNetworkExtrasBundle(com.google.android.gms.ads.mediation.customevent.CustomEventAdapter.class, customEventExtras);
                adView.loadAd(requestBuilder.build());
            }

            result = subject;
        } else if (ad.ad_type.equals("native_facebook")) {
            // facebook ad
            com.facebook.ads.NativeAd nativeAd = null;
            if (!FlipboardManager.isChinaRelease) {
                String placementId = ad.placement_id;
                // elapsedRealtime counts from boot. Example: with the last request at 12000 ms and
                // now at 25000 ms, 13000 > 10000, so an ad object is made and the stamp moves to
                // 25000; a call at 30000 then gets none.
                long overLiteralNow = SystemClock.elapsedRealtime();
                // at most one Facebook request every ten seconds
                if (overLiteralNow - NativeAdUtil.lastFacebookRequest > 10000L) {
                    NativeAdUtil.lastFacebookRequest = overLiteralNow;
                    nativeAd = new com.facebook.ads.NativeAd(FlipboardApplication.instance, placementId);
                }
            }

            final SerializedSubject<Object, Object> subject = new SerializedSubject<Object, Object>(AsyncSubject.create());
            if (nativeAd != null) {
                nativeAd.adListener = new FacebookAdListener(subject, ad, nativeAd);

                nativeAd.loadAd();
            } else {
                // Throttled and China-release calls end here with an error, which the last step
                // turns into a "no-ad" Ad.
                subject.onError(new RuntimeException("No Facebook native ad object"));
            }

            result = subject;
        } else {
            result = Observable.error(new IllegalArgumentException("Unknown ad type: " + ad.ad_type));
        }
        // On failure the Ad passed in is itself changed, so callers see ad_type "no-ad" on the
        // same object.
        return result.onErrorReturn(new NoAdMarker(this, ad));
    }
}
