// Stand-in for the YouTube Android Player API's YouTubeApiServiceUtil. The YouTube service is not
// on this device.
package com.google.android.youtube.player;

import android.content.Context;

public final class YouTubeApiServiceUtil {
    private YouTubeApiServiceUtil() {
    }

    /**
     * Always SERVICE_MISSING; the library checks the installed YouTube app.
     */
    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeInitializationResult.SERVICE_MISSING;
    }
}
