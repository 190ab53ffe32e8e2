/*
 * Pairs an ad with its chosen asset as an immutable value.
 */
package flipboard.service;

import flipboard.model.Ad;
import flipboard.model.Ad$Asset;

/**
 * An ad together with the asset chosen to show it in the current slot; asset is null for an ad
 * that has none.
 */
public final class AdInfo {
    public final Ad ad;
    public final Ad$Asset asset;

    public AdInfo(Ad ad, Ad$Asset asset) {
        this.ad = ad;
        this.asset = asset;
    }
}
