// Stand-in for the YouTube Android Player API's OnInitializedListener (ProGuard name player.f).
// The player service is missing here, so initializing only ever fails.
package com.google.android.youtube.player;

public interface f {
    /** The player could not be initialized (onInitializationFailure). */
    void a(h player, YouTubeInitializationResult result);
}
