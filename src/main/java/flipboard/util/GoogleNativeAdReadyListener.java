/*
 * Fills a loaded Google app-install ad into the Ad. NativeAdUtil builds the two-level feed item
 * with an empty Image. This listener copies the headline, body, store or advertiser,
 * call-to-action and image onto the inner post. It then stores the item on the Ad, emits it and
 * completes the subject.
 */
package flipboard.util;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Image;

import rx.subjects.SerializedSubject;

final class GoogleNativeAdReadyListener implements com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener {
    final Ad ad;
    final SerializedSubject<Object, Object> subscriber;

    GoogleNativeAdReadyListener(Ad ad, SerializedSubject<Object, Object> subscriber) {
        this.ad = ad;
        this.subscriber = subscriber;
    }

    @Override
    public void onAppInstallAdLoaded(com.google.android.gms.ads.formats.NativeAppInstallAd nativeAd) {
        FeedItem item = NativeAdUtil.createGoogleAdItem(nativeAd, ad);
        FeedItem commentary = item.refersTo;
        commentary.title = nativeAd.getHeadline();
        commentary.strippedExcerptText = nativeAd.getBody();
        commentary.authorDisplayName = nativeAd.getStoreOrAdvertiser();
        commentary.callToActionText = nativeAd.getCallToAction();
        Image image = commentary.image;
        image.drawable = nativeAd.getImage();
        // Size comes from the drawable's intrinsic size, so getImage() must not return null here.
        image.original_width = nativeAd.getImage().getIntrinsicWidth();
        image.original_height = nativeAd.getImage().getIntrinsicHeight();
        commentary.hideCaretIcon = true;
        ad.item = item;
        subscriber.onNext(ad);
        subscriber.onCompleted();
    }
}
