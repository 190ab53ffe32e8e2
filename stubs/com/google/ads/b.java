// Stand-in for Google Mobile Ads' native AdLoader.Builder (ProGuard name com.google.ads.b): the
// context and ad unit, the listeners the caller sets, and two loading options.
package com.google.ads;

import android.content.Context;

public final class b {
    /** Told when loading fails. */
    public com.google.android.gms.ads.a_2 a;
    /** Told when an app install ad loads. */
    public com.google.ads.a.c b;
    /** Told when a content ad loads. */
    public com.google.ads.a.e c;
    public final Context d;
    /** The ad unit id. */
    public final String e;
    /** Whether image assets come as URLs only, without drawables. */
    public boolean f;
    /** Preferred image orientation: 0 any, 1 portrait, 2 landscape. */
    public int g;

    public b(Context context, String adUnitId) {
        this.d = context;
        this.e = adUnitId;
    }
}
