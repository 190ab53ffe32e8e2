// Stand-in for Google Mobile Ads' native loader listener (ProGuard name com.google.ads.c) that a
// PublisherAdView reports to: a failure goes on to the loader's failure listener.
package com.google.ads;

import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public final class c extends com.google.android.gms.ads.a_2 implements AppEventListener {
    final a_2 loader;
    final PublisherAdView view;

    public c(a_2 loader, PublisherAdView view) {
        this.loader = loader;
        this.view = view;
    }

    @Override
    public void a(int errorCode) {
        if (loader.b != null) {
            loader.b.a(errorCode);
        }
    }

    /** App events would carry a native ad's assets; with no ad served, none arrive. */
    @Override
    public void a(String name, String info) {
    }
}
