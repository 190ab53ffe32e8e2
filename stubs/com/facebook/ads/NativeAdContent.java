// Stand-in for the content of a loaded Facebook Audience Network native ad (what NativeAd's
// getters return): a title, b_3 body, c call to action, d social context, e cover image.
package com.facebook.ads;

public final class NativeAdContent {
    public final String a;
    public final String b_3;
    public final String c;
    public final String d;
    public final NativeAd.Image e;

    public NativeAdContent(String title, String body, String callToAction, String socialContext, NativeAd.Image coverImage) {
        this.a = title;
        this.b_3 = body;
        this.c = callToAction;
        this.d = socialContext;
        this.e = coverImage;
    }
}
