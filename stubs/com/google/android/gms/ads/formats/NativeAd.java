// Stand-in for Google Mobile Ads' NativeAd, the base of the two native ad kinds
// (NativeAppInstallAd, NativeContentAd) with the assets both have. No native ad is ever loaded
// here (see AdLoader).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    /** The user clicked the asset with this id. */
    public abstract void performClick(String assetId);

    /** The ad was seen. */
    public abstract void recordImpression();

    public abstract String getHeadline();

    /** Main image. */
    public abstract Drawable getImage();

    /** Body text. */
    public abstract String getBody();

    public abstract String getCallToAction();

    /** Store or advertiser name. */
    public abstract String getStoreOrAdvertiser();
}
