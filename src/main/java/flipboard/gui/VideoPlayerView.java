/*
 * VideoView that sizes itself from setVideoScale, reports every touch to tapListener, and tracks
 * progress and watched time. When a progress listener is set, start begins a 400 ms progress loop
 * through ProgressUpdater and starts the watch clock. pause, seek drags caught by SeekListener on
 * the controller's bar, and getTotalWatchedTime add elapsed time to watchedMs, and the reported
 * total is capped at the duration.
 */
package flipboard.gui;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import flipboard.app.FlipboardApplication;

public final class VideoPlayerView extends VideoView {
    /**
     * The duration stays -1 until it is read from a prepared player.
     */
    private int duration = -1;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view.
     */
    private final Handler handler = new Handler();
    public ProgressListener progressListener;
    private final Runnable progressRunnable = new ProgressUpdater(this);
    /**
     * Zero means the watch clock is stopped.
     */
    long playStartTime;
    public TapListener tapListener;
    private long watchedMs;
    /**
     * Used until setVideoScale computes a size.
     */
    int videoHeight = 360;
    int videoWidth = 480;

    public VideoPlayerView(Context context, TapListener tapListener) {
        this(context, tapListener, null);
    }

    public VideoPlayerView(Context context, TapListener tapListener, ProgressListener progressListener) {
        super(context);
        this.tapListener = tapListener;
        this.progressListener = progressListener;
    }

    public final void setVideoScale(int width, int height, int orientation) {
        // A zero width or height leaves the size unchanged and avoids dividing by zero.
        if (!(width == 0 || height == 0)) {
            int screenWidth;
            int screenHeight;
            // 2 is landscape; screenWidth becomes the shorter screen side and screenHeight the
            // longer.
            if (orientation == 2) {
                screenWidth = Math.min(FlipboardApplication.instance.screenWidth, FlipboardApplication.instance.screenHeight);
                screenHeight = Math.max(FlipboardApplication.instance.screenWidth, FlipboardApplication.instance.screenHeight);
                // Wider than the screen fits the width: 2400x1000 on 1080x1920 gives 1920x800;
                // 1920x1080 fails the test and gives 1920x1080.
                if (width * screenWidth > height * screenHeight) {
                    this.videoWidth = screenHeight;
                    this.videoHeight = (height * screenHeight) / width;
                } else {
                    this.videoWidth = (screenWidth * width) / height;
                    this.videoHeight = screenWidth;
                }
            } else {
                // Other orientations use the shorter side as width and keep the aspect: 1920x1080
                // on a 1080 side gives 1080x607.
                this.videoWidth = Math.min(FlipboardApplication.instance.screenWidth, FlipboardApplication.instance.screenHeight);
                this.videoHeight = (this.videoWidth * height) / width;
            }
            getHolder().setFixedSize(this.videoWidth, this.videoHeight);
            requestLayout();
            invalidate();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        this.tapListener.onTap();
        // Not consuming the down event means the rest of the gesture is not delivered here, so
        // onTap fires once per touch.
        return false;
    }

    @Override
    protected final void onMeasure(int widthSpec, int heightSpec) {
        // The measure specs are ignored; the view is always the size computed by setVideoScale.
        setMeasuredDimension(this.videoWidth, this.videoHeight);
    }

    @Override
    public final void start() {
        // Already playing means no restart of the clock or of the progress loop.
        if (!isPlaying()) {
            super.start();
            if (this.progressListener != null) {
                // Without a progress listener neither the loop nor the watch clock starts here.
                this.duration = getDuration();
                postProgress();
                this.playStartTime = SystemClock.elapsedRealtime();
            }
        }
    }

    @Override
    public final void pause() {
        super.pause();
        accumulateWatchTime();
    }

    final void accumulateWatchTime() {
        if (this.playStartTime != 0) {
            // Example: clock started at 10,000 ms and stopped at 25,000 ms adds 15,000; a stopped
            // clock adds nothing, so repeated calls are harmless.
            this.watchedMs += SystemClock.elapsedRealtime() - this.playStartTime;
        }
        this.playStartTime = 0;
    }

    public final long getTotalWatchedTime() {
        accumulateWatchTime();
        int currentDuration = getDuration();
        // Keeps the last positive duration; if none was ever read, duration stays -1 and that is
        // returned.
        if (currentDuration > 0) {
            this.duration = currentDuration;
        }
        return Math.min((long) this.duration, this.watchedMs);
    }

    @Override
    public final void setMediaController(MediaController mediaController) {
        super.setMediaController(mediaController);
        ((SeekBar) mediaController.findViewById(getResources().getIdentifier("mediacontroller_progress", "id", "android"))).setOnSeekBarChangeListener(new SeekListener(this));
    }

    final void postProgress() {
        if (isPlaying() && this.progressListener != null) {
            // Percent of the duration, re-posted every 400 ms while playing. The duration is
            // read here, while the player is prepared and playing.
            this.duration = getDuration();
            // Position 30,000 of 120,000 ms reports 25.
            this.progressListener.onProgress((getCurrentPosition() * 100) / this.duration);
            // The loop ends once playback stops or the listener is null; start posts it again.
            this.handler.postDelayed(this.progressRunnable, 400);
        }
    }
}
