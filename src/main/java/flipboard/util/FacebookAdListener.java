/*
 * Bridges Facebook native ad callbacks onto the subject AdLoader returns. A load builds the feed
 * item, emits the Ad and completes, and an error becomes an IOException. A click is reported to
 * FLAdManager with the Ad's click value and tracking URLs.
 */
package flipboard.util;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.toolbox.Format;

import java.io.IOException;

import rx.subjects.SerializedSubject;

final class FacebookAdListener implements com.facebook.ads.AdListener {
    final SerializedSubject<Object, Object> subscriber;
    final Ad ad;
    final com.facebook.ads.NativeAd nativeAd;

    FacebookAdListener(SerializedSubject<Object, Object> subscriber, Ad ad, com.facebook.ads.NativeAd nativeAd) {
        this.subscriber = subscriber;
        this.ad = ad;
        this.nativeAd = nativeAd;
    }

    @Override
    public void onError(com.facebook.ads.Ad facebookAd, com.facebook.ads.AdError error) {
        // A null error object still yields an IOException, with a fixed message.
        String errorMessage = error != null ? Format.format("Facebook error %s (%s)",
                error.errorMessage, error.errorCode) : "Facebook error, error object is null";
        subscriber.onError(new IOException(errorMessage));
    }

    @Override
    public void onAdLoaded() {
        ad.item = NativeAdUtil.createFacebookAdItem(nativeAd, ad);
        subscriber.onNext(ad);
        subscriber.onCompleted();
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad facebookAd) {
        FLAdManager.trackClick(ad.click_value, ad.click_tracking_urls);
    }
}
