// Stand-in for the content of a loaded Facebook Audience Network native ad (what NativeAd's
// getters return): title, body, call to action, social context and cover image.
package com.facebook.ads;

public final class NativeAdContent {
    public final String title;
    public final String body;
    public final String callToAction;
    public final String socialContext;
    public final NativeAd.Image coverImage;

    public NativeAdContent(String title, String body, String callToAction, String socialContext, NativeAd.Image coverImage) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.socialContext = socialContext;
        this.coverImage = coverImage;
    }
}
