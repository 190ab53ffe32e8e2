// Stand-in for Google Mobile Ads' NativeContentAd (ProGuard name com.google.ads.a.d).
package com.google.ads.a;

public abstract class d extends a {
}
