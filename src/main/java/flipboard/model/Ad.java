package flipboard.model;

import android.text.TextUtils;
import android.text.format.DateUtils;

import flipboard.json.JsonModel;

import java.util.List;

/**
 * JSON model for one ad slot; the transient page and time are set locally and never serialized.
 */
public class Ad extends JsonModel {
    public static final String TYPE_NO_AD = "no-ad";
    public static final String TYPE_NATIVE_AD = "native";
    public static final String TYPE_FACEBOOK_NATIVE_AD = "native_facebook";
    public static final String TYPE_GOOGLE_NATIVE_AD = "native_google";

    public String ad_type;
    public List<Ad$Asset> assets;

    public List<String> click_tracking_urls;
    public String click_value;

    public List<String> impression_tracking_urls;
    public String impression_value;
    public String no_ad_impression_value;

    public Ad$VideoInfo video_info;
    private transient long time;

    private transient int page;

    public AdNativeImpressionValues metric_values;

    public int min_items_before_shown;

    /**
     * Minus one is the default when the response leaves this field out.
     */
    public int min_pages_before_shown = -1;

    public String placement_id;

    public FeedItem item;

    public Ad$ButtonInfo button_info;

    public boolean isValid() {
        // Third-party network ads are only valid with a placement_id; other non-null types are
        // always valid.
        return ad_type != null && (!(ad_type.equals(TYPE_FACEBOOK_NATIVE_AD) || ad_type.equals(TYPE_GOOGLE_NATIVE_AD)) || placement_id != null);
    }

    public String getImpressionValue() {
        // A no-ad response falls back to impression_value when no_ad_impression_value is null or
        // empty.
        if (isNoAd() && !TextUtils.isEmpty(no_ad_impression_value)) {
            return no_ad_impression_value;
        } else {
            return impression_value;
        }
    }

    public boolean isNative() {
        return ad_type != null && (ad_type.equals(TYPE_NATIVE_AD) || ad_type.equals(TYPE_FACEBOOK_NATIVE_AD) || ad_type.equals(TYPE_GOOGLE_NATIVE_AD));
    }

    public boolean isThirdPartyNetworkAd() {
        return ad_type != null && (ad_type.equals(TYPE_GOOGLE_NATIVE_AD) || ad_type.equals(TYPE_FACEBOOK_NATIVE_AD));
    }

    public boolean isNoAd() {
        // A missing ad_type counts as no ad, so isNoAd and isNative never both hold.
        return ad_type == null || ad_type.equals(TYPE_NO_AD);
    }

    public Ad$ButtonInfo getButtonInfo() {
        return button_info;
    }

    /**
     * Returns the best {@link Ad$Asset} for the given width and height.
     * @param width
     * @param height
     * @param allowFallback true if a non-ideal {@link Ad$Asset} is acceptable
     * @return an {@link Ad$Asset} for the given width and height, or null if there isn't one
     */
    public Ad$Asset getBestAssetToDisplay(int width, int height, boolean allowFallback) {
        Ad$Asset bestAsset = null;
        Ad$Asset fallbackAsset = null;
        float scale, bestScale = Float.MAX_VALUE, worstScale = Float.MAX_VALUE;
        // With no assets or a non-positive size, null is always returned.
        if (assets != null && width > 0 && height > 0) {
            for (Ad$Asset asset : assets) {
                // Scale that makes the asset cover the view, matching the shorter side; for a
                // 200x100 asset in a 100x100 view the scale is 1.0 by height.
                scale = ((asset.width * 1.0f) / asset.height > (width * 1.0f) / height) ? (float) height / asset.height : (float) width / asset.width;
                // The smallest scale wins, because the least enlargement that still covers the
                // view crops the least.
                if (scale < bestScale && asset.isSafeToCrop(width, height, scale)) {
                    bestScale = scale;
                    bestAsset = asset;
                }
                // Tracks the smallest scale overall, whether or not it fits the safe zone, as a
                // fallback.
                if (scale < worstScale) {
                    worstScale = scale;
                    fallbackAsset = asset;
                }
            }
        }
        Ad$Asset ret;
        // There is an asset that can safely be cropped to the given width and height, so return it.
        if (bestAsset != null) {
            ret = bestAsset;
        // There is no asset that can safely be cropped to the given width and height. Return the best guess if caller says that's ok.
        } else if (fallbackAsset != null && allowFallback) {
            ret = fallbackAsset;
        // There is no asset that works, so return nothing.
        } else {
            ret = null;
        }
        return ret;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /**
     * @param now current time in ms since epoch
     * @return true if this ad will be considered expired when saved to cache
     */
    public boolean isExpired(long now) {
        // We consider an ad expired after 10 min.
        final long CACHE_EXPIRATION_TIME_MS = 10 * DateUtils.MINUTE_IN_MILLIS;
        // A time of zero or less means it was never set, so the ad never expires.
        return time > 0 && (now - time) >= CACHE_EXPIRATION_TIME_MS;
    }
}
