// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment. The player service
// is missing here: initializing tells the listener SERVICE_MISSING on the main thread.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment {
    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /**
     * Key ignored; the listener always gets a failure, never a started player.
     */
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFailure(YouTubePlayerSupportFragment.this, YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity()));
            }
        });
    }
}
