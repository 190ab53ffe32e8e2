// Stand-in for Facebook Audience Network's NativeAd under its plain name; the ProGuard-named g
// extends it and does the loading. Clicks on registered views count as clicks on the ad.
package com.facebook.ads;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class NativeAd implements a_2, com.facebook.ads.a.f {
    /** The listener told of loading and clicks. */
    public c a;

    @Override
    public void a(List<View> into, View view) {
        into.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                a(into, group.getChildAt(i));
            }
        }
    }

    @Override
    public void a(View adView, List<View> clickableViews) {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (a != null) {
                    a.a(NativeAd.this);
                }
            }
        };
        for (View view : clickableViews) {
            view.setOnClickListener(onClick);
        }
    }
}
