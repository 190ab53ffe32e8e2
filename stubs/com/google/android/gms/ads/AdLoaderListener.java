// Stand-in for Google Mobile Ads' native loader listener that a PublisherAdView reports to: a
// failure goes on to the loader's failure listener.
package com.google.android.gms.ads;

import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public final class AdLoaderListener extends AdListener implements AppEventListener {
    final AdLoader loader;
    final PublisherAdView view;

    public AdLoaderListener(AdLoader loader, PublisherAdView view) {
        this.loader = loader;
        this.view = view;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (loader.adListener != null) {
            loader.adListener.onAdFailedToLoad(errorCode);
        }
    }

    /** App events would carry a native ad's assets; with no ad served, none arrive. */
    @Override
    public void onAppEvent(String name, String info) {
    }
}
