// Stand-in for Google Mobile Ads' OnAppInstallAdLoadedListener (ProGuard name com.google.ads.a.c).
package com.google.ads.a;

public interface c {
    void a(b ad);
}
