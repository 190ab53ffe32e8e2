// Stand-in for the YouTube Android Player API's YouTubePlayer, here only as the holder of its
// OnInitializedListener. The player service is missing here, so initializing only ever fails.
package com.google.android.youtube.player;

/**
 * Listener lacks the library's onInitializationSuccess callback.
 */
public interface YouTubePlayer {
    /** YouTubePlayer.OnInitializedListener. */
    interface OnInitializedListener {
        /** The player could not be initialized. */
        void onInitializationFailure(YouTubePlayerSupportFragment player, YouTubeInitializationResult result);
    }
}
