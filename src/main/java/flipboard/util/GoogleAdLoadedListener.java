/*
 * Fills a loaded Google native content ad into the Ad. NativeAdUtil builds the two-level feed item
 * with an empty Image. This listener copies the headline, body, store or advertiser,
 * call-to-action and image onto the inner post. It then stores the item on the Ad, emits it and
 * completes the subject.
 */
package flipboard.util;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Image;

import rx.subjects.SerializedSubject;

final class GoogleAdLoadedListener implements com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener {
    final Ad ad;
    final SerializedSubject<Object, Object> subscriber;

    GoogleAdLoadedListener(Ad ad, SerializedSubject<Object, Object> subscriber) {
        this.ad = ad;
        this.subscriber = subscriber;
    }

    @Override
    public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd googleAd) {
        FeedItem item = NativeAdUtil.createGoogleAdItem(googleAd, ad);
        FeedItem commentary = item.refersTo;
        commentary.title = googleAd.getHeadline();
        commentary.strippedExcerptText = googleAd.getBody();
        commentary.authorDisplayName = googleAd.getStoreOrAdvertiser();
        commentary.callToActionText = googleAd.getCallToAction();
        Image image = commentary.image;
        image.drawable = googleAd.getImage();
        // Size comes from the drawable's intrinsic size, so getImage() must not return null here.
        image.original_width = googleAd.getImage().getIntrinsicWidth();
        image.original_height = googleAd.getImage().getIntrinsicHeight();
        commentary.hideCaretIcon = true;
        ad.item = item;
        subscriber.onNext(ad);
        subscriber.onCompleted();
    }
}
