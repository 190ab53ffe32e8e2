// Stand-in for Google Mobile Ads' NativeAd (ProGuard name com.google.ads.a.a), the base of the two
// native ad kinds (b, d) with the assets both have. No native ad is ever loaded here (see
// com.google.ads.a_2).
package com.google.ads.a;

import android.graphics.drawable.Drawable;

public abstract class a {
    /** The user clicked the asset with this id (performClick). */
    public abstract void a(String assetId);

    /** The ad was seen (recordImpression). */
    public abstract void c();

    /** Headline. */
    public abstract String d();

    /** Main image. */
    public abstract Drawable e();

    /** Body text. */
    public abstract String f();

    /** Call to action. */
    public abstract String g();

    /** Store or advertiser name. */
    public abstract String h();
}
