// Stand-in for Facebook Audience Network's NativeAd.Image (ProGuard name h): a is the URL, b the
// width and c the height.
package com.facebook.ads;

public final class h {
    public final String a;
    public final int b;
    public final int c;

    public h(String url, int width, int height) {
        this.a = url;
        this.b = width;
        this.c = height;
    }
}
