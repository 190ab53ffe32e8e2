// Stand-in for Google Mobile Ads' NativeContentAd (ProGuard name com.google.ads.a.d).
package com.google.ads.a;

import android.graphics.drawable.Drawable;

public abstract class d extends a {
    /** Headline. */
    public abstract String d();

    /** Main image. */
    public abstract Drawable e();

    /** Body text. */
    public abstract String f();

    /** Call to action. */
    public abstract String g();

    /** Advertiser name. */
    public abstract String h();
}
