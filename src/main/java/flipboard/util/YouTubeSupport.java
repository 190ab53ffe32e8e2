package flipboard.util;

import android.content.pm.PackageManager;

import com.google.android.youtube.player.YouTubeInitializationResult;

import flipboard.app.FlipboardApplication;

/**
 * Wrappers for detecting and playing YouTube videos on the device.
 */
public final class YouTubeSupport {
    public static final Log LOG = Log.getLog("youtube");

    // -1: not checked yet, 0: app not installed, 1: app installed but player API unavailable, 2: player API available
    private static int playerState = -1;

    /**
     * Answers true only when the player API reports success.
     */
    public static boolean isYouTubeAvailable() {
        detectYouTubeStatus();
        return playerState == 2;
    }

    public static int getYouTubeStatus() {
        detectYouTubeStatus();
        return playerState;
    }

    /**
     * The result is cached for the whole process, so installing YouTube later is not noticed until
     * restart.
     */
    private static void detectYouTubeStatus() {
        if (playerState == -1) {
            // check standard youtube availability
            if (com.google.android.youtube.player.YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(FlipboardApplication.instance).equals(YouTubeInitializationResult.SUCCESS)) {
                playerState = 2;
            } else {
                // next check if the app is installed but not the library
                final PackageManager packageManager = FlipboardApplication.instance.getPackageManager();
                try {
                    // Throws NameNotFoundException when the package is absent, which means state
                    // 0.
                    packageManager.getPackageInfo("com.google.android.youtube", PackageManager.GET_ACTIVITIES);
                    playerState = 1;
                } catch (PackageManager.NameNotFoundException e) {
                    // youtube not installed
                    playerState = 0;
                }
            }
        }
    }

    /**
     * Returns a player view that is already initialized with the key and listener.
     */
    public static com.google.android.youtube.player.YouTubePlayerSupportFragment createPlayer(com.google.android.youtube.player.YouTubePlayer.OnInitializedListener listener) {
        com.google.android.youtube.player.YouTubePlayerSupportFragment newPlayerView = com.google.android.youtube.player.YouTubePlayerSupportFragment.newInstance();
        newPlayerView.initialize("YOUR_YOUTUBE_API_KEY", listener);
        return newPlayerView;
    }
}
