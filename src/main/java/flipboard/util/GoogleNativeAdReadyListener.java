package flipboard.util;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Image;

import rx.subjects.SerializedSubject;

final class GoogleNativeAdReadyListener implements com.google.ads.a.c {
    final Ad ad;
    final SerializedSubject<Object, Object> subscriber;

    GoogleNativeAdReadyListener(Ad ad, SerializedSubject<Object, Object> subscriber) {
        this.ad = ad;
        this.subscriber = subscriber;
    }

    @Override
    public void a(com.google.ads.a.b nativeAd) {
        // Same filling as GoogleAdLoadedListener, for the other Google native ad kind.
        FeedItem item = NativeAdUtil.createGoogleAdItem(nativeAd, ad);
        FeedItem commentary = item.refersTo;
        commentary.title = nativeAd.d();
        commentary.strippedExcerptText = nativeAd.f();
        commentary.authorDisplayName = nativeAd.h();
        commentary.callToActionText = nativeAd.g();
        Image image = commentary.image;
        image.drawable = nativeAd.e();
        // Size comes from the drawable's intrinsic size, so e() must not return null here.
        image.original_width = nativeAd.e().getIntrinsicWidth();
        image.original_height = nativeAd.e().getIntrinsicHeight();
        commentary.hideCaretIcon = true;
        // ad.item is set before emitting so subscribers see the built item.
        ad.item = item;
        subscriber.onNext(ad);
        subscriber.onCompleted();
    }
}
