/*
 * Plays one video ad full screen in a VideoPlayerView with a MediaController and reports ad
 * metrics as it plays. onCreate reads the "url" and "impressionValues" extras and prepares five
 * report flags. onStart builds the player, controls and audio-focus listener. Progress callbacks
 * and completion feed fireImpressions, which sends each quarter-point impression through
 * FLAdManager at most once. finish reports the watched duration when the ad actually started, then
 * sets result code 3 with the active time.
 */
package flipboard.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ProgressListener;
import flipboard.gui.TapListener;
import flipboard.gui.VideoPlayerView;
import flipboard.gui.dialog.CancellableProgressDialog;
import flipboard.model.Ad;
import flipboard.model.Ad$MetricValues;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.usage.UsageLogger;
import flipboard.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Plays full-screen video ads.
 */
public class VideoAdActivity extends FeedActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener {
    public static final Log videoLog = Log.getLog("video");

    private String url;
    VideoPlayerView videoView;
    MediaController mediaController;
    private int videoWidth;
    private int videoHeight;
    private boolean started;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private boolean firstResume = true;
    private boolean adPlayed = false;
    private Ad$MetricValues impressionValues;
    /**
     * One flag per quarter point of playback, indexed 0 to 4 for 0, 25, 50, 75 and 100 percent;
     * getAndSet makes each report happen at most once.
     */
    private final AtomicBoolean[] reportedPositions = new AtomicBoolean[5];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Assumes the intent has extras; the ad URL and metric values both come from them.
        url = getIntent().getExtras().getString("url");
        impressionValues = getIntent().getExtras().getParcelable("impressionValues");
        if (impressionValues == null) {
            UsageLogger.log(UsageEvent$EventAction.unwanted, "video_activity_has_null_metric_values");
        }

        // Calling finish inside onCreate makes the platform skip onStart and onResume, so onStart
        // never parses a null URL.
        if (url == null) {
            videoLog.info("No URL given");
            FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
            getString(R.string.compose_url_shorten_error);
            FlipboardManager.checkUiThread("VideoAdActivity:onCreate");
            finish();
        }

        // Each flag must exist before the first progress callback, or fireImpressions would
        // dereference null.
        for (int i = 0; i < reportedPositions.length; i++) {
            reportedPositions[i] = new AtomicBoolean();
        }
    }

    @Override
    public final void applyOrientation() {
    }

    @Override
    public void onClick(View v) {
        if (!manager.hasTouchMoved() && (mediaController != null) && resumed && !isFinishing()) {
            mediaController.show(5000);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        // Completion counts as 100 percent, bucket 4, which also reports every lower bucket not
        // yet sent.
        fireImpressions(100);
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        videoLog.error("Error playing video ad: %d, %d", what, extra);
        finish();
        // Returning true marks the error as handled by this listener after the activity is closed.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        videoHeight = mediaPlayer.getVideoHeight();
        videoWidth = mediaPlayer.getVideoWidth();
        if (videoHeight > 0 && videoWidth > 0) {
            removeDialog(10);
        }

        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaController.setEnabled(true);
        mediaPlayer.setScreenOnWhilePlaying(true);
        if (videoView != null) {
            videoView.setVideoScale(videoWidth, videoHeight, getOrientation());
            videoView.start();
            // Set only once start is called, so finish reports a duration only for ads that
            // actually began playing.
            adPlayed = true;
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer m, int w, int h) {
        videoHeight = h;
        videoWidth = w;
        if (videoHeight > 0 && videoWidth > 0) {
            removeDialog(10);
        }

        videoView.setVideoScale(w, h, getOrientation());
    }

    @Override
    public final String getScreenName() {
        return "video_ad";
    }

    @Override
    public void finish() {
        if (adPlayed && impressionValues != null) {
            // Sends the player's total watched time to the playback-duration metric.
            long duration = videoView.getTotalWatchedTime();
            FLAdManager.trackDuration(impressionValues.playback_duration, duration);
        }

        Intent i = new Intent();
        long activeTime = this.activeTime;
        if (resumeTime > 0L) {
            activeTime += System.currentTimeMillis() - resumeTime;
        }
        // Unlike the item player, no child activity time is added here.
        i.putExtra("extra_result_active_time", activeTime);
        setResult(3, i);
        super.finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        Uri uri = Uri.parse(url);
        if (FlipboardApplication.instance.isPhone()) {
            // On phones the ad is held in landscape, turning with the sensor.
            setRequestedOrientation(6); // 6 == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        // Dialog 10 is the loading dialog; it goes away once the player reports a non-zero size,
        // or closes the activity if cancelled.
        showDialog(10);
        try {
            setContentView(R.layout.video_landscape);
            RelativeLayout landscapeLayout = (RelativeLayout)findViewById(R.id.video_landscape_layout);
            landscapeLayout.setBackgroundColor(getResources().getColor(R.color.true_black));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(48, 80);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            videoView = new VideoPlayerView(this, new TapListener() {
                @Override
                public void onTap() {
                    if (resumed && !isFinishing()) {
                        if (mediaController.isShowing()) {
                            mediaController.hide();
                        } else {
                            mediaController.show(5000);
                        }
                    }
                }
            }, new ProgressListener() {
                @Override
                public void onProgress(int percentage) {
                    fireImpressions(percentage);
                }
            });
            landscapeLayout.addView(videoView, params);
            videoView.setZOrderOnTop(true);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnClickListener(this);
            // Showing the controls is ignored unless the activity is resumed and not finishing,
            // and platform errors are logged rather than thrown.
            mediaController = new MediaController(this) {
                @Override
                public void show(int timeout) {
                    if (resumed && !isFinishing()) {
                        try {
                            super.show(timeout);
                        } catch (Throwable t) {
                            Log.mainLog.warn("%-e", t);
                        }
                    }
                }

                @Override
                public void show() {
                    if (resumed && !isFinishing()) {
                        try {
                            super.show();
                        } catch (Throwable t) {
                            Log.mainLog.warn("%-e", t);
                        }
                    }
                }
            };
            mediaController.setAnchorView(videoView);
            mediaController.setMediaPlayer(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(uri);

            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Any audio focus change closes the ad.
                audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        finish();
                    }
                };
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            // Stays false if setup threw, so the next resume finishes the activity.
            started = true;
        } catch (Exception e) {
            videoLog.error("%-E", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A later resume without a started player means setup failed, so the activity closes.
        if (!firstResume && !started) {
            finish();
        }

        firstResume = false;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private int getOrientation() {
        final Display display = getWindowManager().getDefaultDisplay();
        final int displayOrientation;
        final Point size = new Point();
        display.getSize(size);
        if (size.x == size.y) {
            displayOrientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (size.x < size.y) {
                displayOrientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                displayOrientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return displayOrientation;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        CancellableProgressDialog dialog = null;
        switch (id) {
        case 10:
            dialog = new CancellableProgressDialog(this, R.string.loading_video);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //Set the correct layout parameters when the screen is rotated.
        View v = getContentView();
        if (v != null) {
            v.requestLayout();
            v.invalidate();
        }

        if (videoView != null)
            videoView.setVideoScale(videoWidth, videoHeight, getOrientation());

    }
    @Override
    protected void onPause() {
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        manager.runInBackground("VideoAdActivity:onPause", new Runnable() {
            @Override
            public void run() {
                if (manager.urlForGroupPairConnected)
                    manager.refreshLastUseTime();
            }
        });
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (mediaController != null && mediaController.isShowing())
            mediaController.hide();

        super.onDestroy();
    }

    private void fireImpressions(int percentage) {
        // Walks down from the current bucket and reports each one not yet sent, stopping at the
        // first one already sent. For example, a first call at 60 percent sends buckets 2, 1 and
        // 0; a later call at 80 percent sends only 3.
        int bucket = percentageToBucket(percentage);

        // The flag is set even when impressionValues is null, so a bucket is never tried twice.
        while (bucket >= 0 && !reportedPositions[bucket].getAndSet(true)) {
            if (impressionValues != null) {
                FLAdManager.trackView(impressionValues.getImpressionForPosition(bucket));
            }

            bucket -= 1;
        }
    }

    private static int percentageToBucket(int percentage) {
        // Maps a percentage to its completed quarter. For example, 60 / 25.0 = 2.4, the floor is
        // 2, and 2 * 25 / 25 = 2; 100 gives 4, and 24 gives 0.
        return (int) (Math.floor(Math.abs(percentage / 25.0)) * 25) / 25;
    }
}
