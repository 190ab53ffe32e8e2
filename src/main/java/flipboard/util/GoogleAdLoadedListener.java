package flipboard.util;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Image;

import rx.subjects.SerializedSubject;

final class GoogleAdLoadedListener implements com.google.ads.a.e {
    final Ad ad;
    final SerializedSubject<Object, Object> subscriber;

    GoogleAdLoadedListener(Ad ad, SerializedSubject<Object, Object> subscriber) {
        this.ad = ad;
        this.subscriber = subscriber;
    }

    @Override
    public void a(com.google.ads.a.d googleAd) {
        // Builds the empty Google item, then fills its text and image from the loaded ad.
        FeedItem item = NativeAdUtil.createGoogleAdItem(googleAd, ad);
        FeedItem commentary = item.refersTo;
        commentary.title = googleAd.d();
        commentary.strippedExcerptText = googleAd.f();
        commentary.authorDisplayName = googleAd.h();
        commentary.callToActionText = googleAd.g();
        Image image = commentary.image;
        image.drawable = googleAd.e();
        // Size comes from the drawable's intrinsic size, so e() must not return null here.
        image.original_width = googleAd.e().getIntrinsicWidth();
        image.original_height = googleAd.e().getIntrinsicHeight();
        commentary.hideCaretIcon = true;
        // ad.item is set before emitting so subscribers see the built item.
        ad.item = item;
        subscriber.onNext(ad);
        subscriber.onCompleted();
    }
}
