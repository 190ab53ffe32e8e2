// Stand-in for Facebook Audience Network's NativeAd. There is no ad network here: loading always
// ends in a no-fill error, told to the listener on the main thread. Clicks on registered views
// count as clicks on the ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class NativeAd implements Ad {
    /** The listener told of loading and clicks. */
    public AdListener adListener;
    /** The loaded ad's content; null until an ad loads, which never happens here. */
    public NativeAdContent content;
    /** The placement id. */
    public final String placementId;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return content != null;
    }

    /** Adds the view and all views inside it to the list. */
    public void collectViews(List<View> into, View view) {
        into.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViews(into, group.getChildAt(i));
            }
        }
    }

    /** Makes a click on any of the views count as a click on the ad. */
    public void registerViewForInteraction(View adView, List<View> clickableViews) {
        // Here adView is ignored and clicks only reach onAdClicked; the library's version also
        // tracks impressions on adView and opens the ad when it is clicked.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View view : clickableViews) {
            view.setOnClickListener(onClick);
        }
    }

    /** NativeAd.Image: an image of the ad, by URL and size. */
    public static final class Image {
        public final String url;
        public final int width;
        public final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }
}
