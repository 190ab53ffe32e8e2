// Stand-in for Google Mobile Ads' OnContentAdLoadedListener (ProGuard name com.google.ads.a.e).
package com.google.ads.a;

public interface e {
    void a(d ad);
}
