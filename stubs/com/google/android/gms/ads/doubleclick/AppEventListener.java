// Stand-in for Google Mobile Ads' app event listener of a publisher ad view.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    /** The ad sent an app event. */
    void onAppEvent(String name, String info);
}
