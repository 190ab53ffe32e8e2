// Stand-in for Google Mobile Ads' NativeAppInstallAd (ProGuard name com.google.ads.a.b).
package com.google.ads.a;

public abstract class b extends a {
}
