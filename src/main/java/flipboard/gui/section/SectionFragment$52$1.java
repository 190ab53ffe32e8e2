/*
 * Runs on the UI thread once the ad manager reports a received ad, and places the ad in the
 * section. Native ads go straight into the feed, and promoted videos take their own placement
 * path. Other ads go to ad page insertion through the fragment's ad manager. A preference can
 * first swap a native ad's item for a built-in sample promoted video.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.model.Ad$MetricValues;
import flipboard.model.Ad$VideoInfo;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.util.ArrayList;

final class SectionFragment$52$1 implements Runnable {

    SectionFragment$52$1(SectionFragment$52 listener, Ad receivedAd) {
        this.outer = listener;
        this.ad = receivedAd;
    }

    @Override
    public final void run() {
        if(ad.isNative()) {
            // debug option: swap a native ad for a sample promoted video
            if(ad.item != null && !ad.item.isPromotedVideo() && FlipboardManager.sharedInstance.prefs.getBoolean("pref_key_replace_native_ads_with_video", false)) {
                ad.item = new FeedItem();
                ad.item.type = "promotedVideo";
                ad.item.title = "Coco Mademoiselle: She's not there";
                ad.item.description = "The portrait of a woman with a unique and carefree style.";
                ad.item.backgroundColor = "0";
                ad.item.textColor = "ffffffff";
                ad.item.sourceURL = "http://www.google.com";
                ad.item.clickValue = "fake-value";
                // Tracking URL lists are set to empty lists rather than left null.
                ad.item.clickTrackingUrls = new ArrayList();
                ad.item.impressionValue = "another-fake-value";
                ad.item.impressionTrackingUrls = new ArrayList();
                ad.item.posterImage = new Image();
                ad.item.posterImage.mediumURL = "http://i.imgur.com/Miey1KI.png";
                ad.item.posterImage.videoURL = "https://uploads.example/preview.mp4";
                ad.item.videoInfo = new Ad$VideoInfo();
                ad.item.videoInfo.url = "https://cdn.example/flare/preview.mp4";
                ad.item.videoInfo.metric_values = new Ad$MetricValues();
                ad.item.videoInfo.clickValue = "fake-video-value";
                ad.item.videoInfo.clickTrackingUrls = new ArrayList();
            }

            // This check comes after the swap, so a replaced item takes the promoted-video path.
            if(ad.item != null && ad.item.isPromotedVideo()) {
                SectionFragment.placePromotedVideoAd(outer.fragment, ad);
            } else {
                outer.fragment.insertAd(ad);
            }
        } else {
            Log log = FLAdManager.log;
            Integer.valueOf(ad.min_pages_before_shown);
            // A non-native ad waits in the ad manager as its pending ad and goes on a page of its
            // own.
            outer.fragment.tryInsertAdPage(outer.fragment.adManager);
        }
    }

    final SectionFragment$52 outer;
    final Ad ad;


}
