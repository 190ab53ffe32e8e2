/*
 * Reads the video id from the intent and adds the player fragment once. The initialization
 * callback is used only for failure, which falls back to an external view intent. Every exit goes
 * through finish, which reports the time spent as a result.
 */
package flipboard.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;

import flipboard.app.R;
import flipboard.gui.ImageToast;
import flipboard.util.Log;
import flipboard.util.YouTubeSupport;

/**
 * Plays the YouTube video "youtube_video_id" in the YouTube player fragment. If the player cannot
 * start, the video is handed to the YouTube app and this screen closes. The time spent here is
 * returned as "extra_result_active_time".
 */
public class YouTubePlayerActivity extends FlipboardActivity implements com.google.android.youtube.player.YouTubePlayer.OnInitializedListener {
    String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoId = getIntent().getStringExtra("youtube_video_id");
        // With no id the screen closes at once, and finish still sets RESULT_OK with the time
        // counted so far.
        if (videoId == null) {
            finish();
            return;
        }
        setContentView(R.layout.fragment_container);
        // After recreation the fragment manager restores the player, so adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, YouTubeSupport.createPlayer(this)).commit();
        }
    }

    /** The player could not be initialized. */
    @Override
    public void onInitializationFailure(com.google.android.youtube.player.YouTubePlayerSupportFragment player, YouTubeInitializationResult result) {
        YouTubeSupport.LOG.warn("youtube player failed: %s", result);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId)));
        } catch (ActivityNotFoundException e) {
            Log.mainLog.warn("%-e", e);
            ImageToast.showErrorToast(this, getString(R.string.audio_error_title_unable_to_play_item));
        }
        finish();
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        long activeTime = this.activeTime;
        // A resumeTime above zero means the screen is running, so the current stretch is added:
        // 4000 ms stored plus 2500 ms since resume returns 6500.
        if (resumeTime > 0) {
            activeTime += System.currentTimeMillis() - resumeTime;
        }
        data.putExtra("extra_result_active_time", activeTime);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public final String getScreenName() {
        return "youtube_player";
    }
}
