/*
 * Builds the feed items that show native ads: an outer "native-ad" item wrapping a "post" item,
 * both linked to the Ad and with sharing, liking and replying off. The Facebook builder fills the
 * post from the loaded ad's content. The Google builder leaves the post and its Image empty for
 * the Google listeners to fill. The class also holds the timestamp AdLoader uses to space Facebook
 * requests.
 */
package flipboard.util;

import android.os.SystemClock;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;

public final class NativeAdUtil {
    /**
     * Elapsed-realtime millis of the last Facebook request; AdLoader reads it and sets it when it
     * starts a request.
     */
    static long lastFacebookRequest;

    public static FeedItem createFacebookAdItem(final com.facebook.ads.NativeAd facebookNativeAd, final Ad flintAd) {
        FeedItem refersTo = new FeedItem();

        // Placement "123" yields "synthetic-facebook-ad-post123" here and "ad-123" on the outer
        // item.
        refersTo.id = "synthetic-facebook-ad-post" + facebookNativeAd.placementId;
        refersTo.type = "post";

        Image image = new Image();
        // isAdLoaded() guards every read of content, so each field falls back to null when it returns false.
        com.facebook.ads.NativeAd.Image coverImage = !(facebookNativeAd.isAdLoaded()) ? null : facebookNativeAd.content.coverImage;

        // Without a cover image the post gets fixed text and a size of 796 by 416. Its image URL
        // ends with the elapsed realtime, so each call gets a different URL.
        if (coverImage == null) {
            refersTo.title = "Test Facebook ad, they didn't return anything";
            refersTo.strippedExcerptText = "Facebook often returns little text";
            image.mediumURL = "http://lorempixel.com/720/400?param" + SystemClock.elapsedRealtime();
            image.original_width = 796;
            image.original_height = 416;
        } else {
            refersTo.title = !(facebookNativeAd.isAdLoaded()) ? null : facebookNativeAd.content.title;
            refersTo.strippedExcerptText = !(facebookNativeAd.isAdLoaded()) ? null : facebookNativeAd.content.body;
            refersTo.authorDisplayName = !(facebookNativeAd.isAdLoaded()) ? null : facebookNativeAd.content.socialContext;
            // The call-to-action text is set only when the config enables it; otherwise it stays
            // unset.
            if (FlipboardManager.sharedInstance.getConfigSetting().UseCallToActionOnFacebookNativeAds) {
                refersTo.callToActionText = facebookNativeAd.isAdLoaded() ? facebookNativeAd.content.callToAction : null;
            }
            image.mediumURL = coverImage.url;
            image.original_width = coverImage.width;
            image.original_height = coverImage.height;
        }

        refersTo.canShareLink = false;
        refersTo.canShare = false;
        refersTo.canLike = false;
        refersTo.canReply = false;
        refersTo.hideCaretIcon = true;

        refersTo.image = image;
        refersTo.flintAd = flintAd;

        FeedItem item = new FeedItem();
        item.type = "native-ad";
        item.refersTo = refersTo;
        item.id = "ad-" + facebookNativeAd.placementId;
        item.facebookNativeAd = facebookNativeAd;
        item.flintAd = flintAd;

        return item;
    }

    static FeedItem createGoogleAdItem(com.google.android.gms.ads.formats.NativeAd googleNativeAd, final Ad flintAd) {
        FeedItem refersTo = new FeedItem();
        // Ids come from the wall clock, e.g. 1700 ms gives "synthetic-google-ad-post-1700" and
        // "ad-google-1700".
        refersTo.id = "synthetic-google-ad-post-" + System.currentTimeMillis();
        refersTo.type = "post";
        Image image = new Image();
        refersTo.canShareLink = false;
        refersTo.canShare = false;
        refersTo.canLike = false;
        refersTo.canReply = false;
        refersTo.hideCaretIcon = true;
        refersTo.image = image;
        refersTo.flintAd = flintAd;

        FeedItem item = new FeedItem();
        item.type = "native-ad";
        item.refersTo = refersTo;
        item.id = "ad-google-" + System.currentTimeMillis();
        item.flintAd = flintAd;
        item.googleNativeAd = googleNativeAd;

        return item;
    }
}
