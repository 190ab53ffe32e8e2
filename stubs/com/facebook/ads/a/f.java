// Stand-in for Facebook Audience Network's native ad as a view binder (ProGuard name
// com.facebook.ads.a.f): how an ad view's clickable parts are found and wired to the ad.
package com.facebook.ads.a;

import android.view.View;

import java.util.List;

public interface f {
    /** Adds the view and all views inside it to the list. */
    void a(List<View> into, View view);

    /** Makes a click on any of the views count as a click on the ad (registerViewForInteraction). */
    void a(View adView, List<View> clickableViews);
}
