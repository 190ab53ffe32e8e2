// Stand-in for Google Mobile Ads' NativeAppInstallAd (ProGuard name com.google.ads.a.b).
package com.google.ads.a;

import android.graphics.drawable.Drawable;

public abstract class b extends a {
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
