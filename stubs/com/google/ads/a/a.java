// Stand-in for Google Mobile Ads' NativeAd (ProGuard name com.google.ads.a.a), the base of the two
// native ad kinds. No native ad is ever loaded here (see com.google.ads.a_2).
package com.google.ads.a;

public abstract class a {
    /** The user clicked the asset with this id (performClick). */
    public abstract void a(String assetId);

    /** The ad was seen (recordImpression). */
    public abstract void c();
}
