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

        // Each branch returns a subject that the matching listener completes or fails.
        if (ad.ad_type.equals("native_google")) {
            // google ad
            FlipboardManager.sharedInstance.checkUiThread("NativeAdHelper:handleGoogleAd");
            // The Google loader reports back only through these three listeners, each writing to
            // the same subject.
            final SerializedSubject<Object, Object> subject = new SerializedSubject<Object, Object>(AsyncSubject.create());
            com.google.ads.b builder = new com.google.ads.b(FlipboardApplication.instance, ad.placement_id);
            builder.b = new GoogleNativeAdReadyListener(ad, subject);
            builder.c = new GoogleAdLoadedListener(ad, subject);
            builder.a = new GoogleAdErrorListener(subject);

            com.google.ads.a_2 adLoader = new com.google.ads.a_2(builder.d, new com.google.ads.aa(builder.d),
                    new com.google.ads.q(), builder.e, builder.a, builder.b, builder.c, builder.f, builder.g);

            com.google.android.gms.ads.doubleclick.b request = new com.google.android.gms.ads.doubleclick.c().a();
            Bundle customEventsBundle = request.a(com.google.ads.mediation.a.a.class);
            Bundle customEventExtras = customEventsBundle == null ? new Bundle() : new Bundle(customEventsBundle);
            com.google.android.gms.ads.doubleclick.c requestBuilder = adLoader.e.a(request);

            // If the custom event extras are rejected, the error listener gets code 1 and no view
            // is created.
            if (!adLoader.a(customEventExtras)) {
                if (adLoader.b != null) {
                    adLoader.b.a(1);
                }
            } else {
                PublisherAdView adView = new PublisherAdView(adLoader.c);
                adView.setAdSizes(com.google.android.gms.ads.d.a);
                adView.setAdUnitId(adLoader.d);
                com.google.ads.c adListener = new com.google.ads.c(adLoader, adView);
                adView.setAppEventListener(adListener);
                adView.setAdListener(adListener);
                requestBuilder.a(com.google.ads.mediation.a.a.class, customEventExtras);
                adView.a(requestBuilder.a());
            }

            result = subject;
        } else if (ad.ad_type.equals("native_facebook")) {
            // facebook ad
            com.facebook.ads.NativeAd nativeAd = null;
            // No Facebook requests are made in the China release.
            if (!FlipboardManager.isChinaRelease) {
                String placementId = ad.placement_id;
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
                // A skipped or throttled request fails at once, which NoAdMarker turns into a
                // "no-ad" result.
                subject.onError(new RuntimeException("No Facebook native ad object"));
            }

            result = subject;
        } else {
            // Any other ad_type also ends as "no-ad" through the error mapping below.
            result = Observable.error(new IllegalArgumentException("Unknown ad type: " + ad.ad_type));
        }
        // Errors from every branch become this ad with ad_type "no-ad" instead of failing the
        // stream.
        return result.onErrorReturn(new NoAdMarker(this, ad));
    }
}
