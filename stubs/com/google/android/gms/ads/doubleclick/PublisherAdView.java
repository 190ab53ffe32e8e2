// Stand-in for Google Mobile Ads' PublisherAdView. There is no ad server here: every request gets
// no ad, and the ad listener hears ERROR_CODE_NO_FILL on the main thread.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.d;

public final class PublisherAdView extends FrameLayout {
    private d[] adSizes;
    private String adUnitId;
    private AppEventListener appEventListener;
    private a_2 adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(d... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    public void setAdListener(a_2 adListener) {
        this.adListener = adListener;
    }

    /** loadAd(request): no fill. */
    public void a(b request) {
        final a_2 listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.a(a_2.ERROR_CODE_NO_FILL);
                }
            });
        }
    }
}
