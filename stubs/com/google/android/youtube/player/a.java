// Stand-in for the YouTube Android Player API's YouTubeApiServiceUtil (ProGuard name player.a).
// The YouTube service is not on this device.
package com.google.android.youtube.player;

import android.content.Context;

public final class a {
    private a() {
    }

    /** isYouTubeApiServiceAvailable. */
    public static YouTubeInitializationResult a(Context context) {
        return YouTubeInitializationResult.SERVICE_MISSING;
    }
}
