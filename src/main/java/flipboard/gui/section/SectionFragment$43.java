/*
 * Listener for a Facebook native ad load. Both an error and a successful load put an ad item built
 * from the same native ad at the front of the fragment's ungrouped items. Each outcome is then
 * reported in the activity's message banner; a click is only printed and announced.
 */
package flipboard.gui.section;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.util.NativeAdUtil;

final class SectionFragment$43 implements AdListener {
    final SectionFragment fragment;
    FlipboardActivity activity;
    final NativeAd nativeAd;

    SectionFragment$43(SectionFragment sectionFragment, NativeAd ad) {
        this.fragment = sectionFragment;
        this.nativeAd = ad;
        // The activity is captured once here, so later banner calls use it even if the fragment's
        // activity changes.
        activity = (FlipboardActivity) fragment.getActivity();
    }

    @Override
    public final void onError(Ad ad, AdError error) {
        System.out.println("Error: " + ad + " - " + error.errorMessage + " (" + error.errorCode + ")");
        // The error path still inserts the item, as its banner text says.
        this.fragment.ungroupedItems.add(0, NativeAdUtil.createFacebookAdItem(this.nativeAd, null));
        this.activity.getMessageBanner().showWithIcon(R.drawable.progress_fail, "No ad from Facebook, inserting fake ad");
    }

    @Override
    public final void onAdLoaded() {
        this.fragment.ungroupedItems.add(0, NativeAdUtil.createFacebookAdItem(this.nativeAd, null));
        this.activity.getMessageBanner().showWithIcon(R.drawable.progress_check, "Successfully inserted ad");
    }

    @Override
    public final void onAdClicked(Ad ad) {
        System.out.println("Ad clicked: " + ad);
        this.activity.getMessageBanner().showWithIcon(R.drawable.progress_check, "Native ad clicked");
    }
}
