/*
 * Plays a video from a URI on a TextureView inside a black FrameLayout, publishing Preparing,
 * Prepared, Playing, Paused, Completed and Error messages through stateSubject. Playback starts
 * only after both a surface and a URI exist: setVideoUri and onSurfaceTextureAvailable each call
 * prepare, and whichever runs second creates the MediaPlayer. The player's callbacks, the public
 * setters and the flip listeners share playbackState, flipState and autoPlay to decide when play()
 * runs. When a flip starts, playback is paused, and onDraw copies the texture into a pooled bitmap
 * so the flipping code can draw a still frame.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import flipboard.app.AppStyleable;
import flipboard.gui.flipping.FlipUtil;
import flipboard.gui.flipping.FlipUtil$FlippingMessages;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.gui.flipping.ScreenshotPool;
import flipboard.gui.flipping.ViewSnapshot;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.rx.EnumFilterSubject;
import flipboard.util.Callback;
import flipboard.util.FlipboardUtil;

import io.sweers.barber.Barber;

import java.io.IOException;
import java.util.Map;

import rx.Observable;

/**
 * A simple video view that supports local and remote videos.
 */
public class FLFlippableVideoView extends FrameLayout implements ScrollStateListener, MessageListener {
    /**
     * Filtered subject that every state change is pushed through; observers subscribe via
     * getVideoStateObservable.
     */
    EnumFilterSubject<VideoMessageHolder, FLFlippableVideoView$Message> stateSubject;

    boolean cropToFit;
    boolean autoPlay;
    boolean looping;
    boolean muted;

    private Uri videoUri;
    private Map<String, String> videoHeaders;
    /**
     * Zero until the first MediaPlayer is created; after that, each new player in prepare joins
     * that same audio session.
     */
    private int audioSessionId;
    // -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 6 completed
    int playbackState;
    Surface surface;
    private TextureView textureView;
    /**
     * Video width divided by height, set once the player is prepared or the video size changes;
     * zero before then.
     */
    private float aspectRatio;
    private Matrix transformMatrix;
    MediaPlayer mediaPlayer;

    private boolean flipStarted;
    private boolean flipEnabled;
    /**
     * Last state passed to onStateChanged; play() is only triggered automatically while it is 0.
     */
    int flipState;
    private Rect visibleRect;
    private Paint paint;

    public FLFlippableVideoView(Context context) {
        this(context, null, 0);
    }

    public FLFlippableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FLFlippableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        stateSubject = new EnumFilterSubject<>();
        cropToFit = false;
        autoPlay = false;
        looping = false;
        muted = false;
        surface = null;
        transformMatrix = new Matrix();
        mediaPlayer = null;
        audioSessionId = 0;
        visibleRect = new Rect();
        paint = new Paint();
        // Applies styled XML attributes to the annotated fields, so the defaults set just above
        // are overridden by whatever the layout specifies.
        Barber.style(this, attrs, AppStyleable.FLFlippableVideoView, defStyle);
        setBackgroundColor(Color.BLACK);
        playbackState = 0;
        aspectRatio = 0;
        textureView = new TextureView(getContext());
        textureView.setOpaque(false);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        addView(textureView);
    }

    public Observable<VideoMessageHolder> getVideoStateObservable() {
        return stateSubject.subject.asObservable();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Playback starts here only if the player is prepared but not yet started, so toggling
        // autoPlay never restarts a paused or finished video.
        if (playbackState == 2 && autoPlay && flipState == 0) {
            play();
        }
    }

    public void setCropToFit(boolean cropToFit) {
        this.cropToFit = cropToFit;
        if (canPlay()) {
            updateTransform();
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (canPlay()) {
            mediaPlayer.setLooping(looping);
            // A completed video is restarted, so that turning looping on after the end keeps it
            // playing.
            if (playbackState == 6) {
                play();
            }
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        if (canPlay()) {
            float volume = muted ? 0 : 1;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void play() {
        if (canPlay()) {
            // Volume is applied again because a new player from prepare starts at full volume,
            // even if setMuted ran earlier.
            if (muted) {
                mediaPlayer.setVolume(0, 0);
            }
            // Transform is refreshed before start because aspectRatio or the view size may have
            // changed since prepare.
            updateTransform();
            mediaPlayer.start();
            playbackState = 3;
            stateSubject.onNext(new VideoMessageHolder(this, FLFlippableVideoView$Message.Playing));
        }
    }

    public void setVideoUrl(String url) {
        setVideoUri(Uri.parse(url));
    }

    public void setVideoUri(Uri uri) {
        videoUri = uri;
        videoHeaders = null;
        // Does nothing until the surface texture is available; onSurfaceTextureAvailable then
        // calls prepare again with this URI.
        prepare();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        FlipUtil.addListener(this);
        FlipboardUtil.applyToAncestorOfType(this, FlippingContainer.class, new Callback<FlippingContainer>() {
            @Override
            public void onResult(FlippingContainer flippingContainer) {
                // Marks the enclosing flipping container as loaded, applied to the ancestor of
                // that type found from this view.
                flippingContainer.loaded = true;
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FlipUtil.removeListener(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs only while a flip is under way and the pool has a free snapshot, so ordinary draws
        // leave the TextureView to render itself.
        if (canPlay() && flipStarted && ScreenshotPool.getInstance().hasAvailable()) {
            ViewSnapshot vs = ScreenshotPool.getInstance().obtain();
            Bitmap bitmap = vs.bitmap;
            // Copies the current video frame into the pooled bitmap, because a live TextureView
            // would not show up in the flip.
            textureView.getBitmap(bitmap);
            textureView.getLocalVisibleRect(visibleRect);
            final int saveCount = canvas.save();
            // Same scaling as updateTransform, so the still frame matches what the TextureView
            // showed on screen.
            if (cropToFit) {
                canvas.scale(aspectRatio, 1, textureView.getWidth() / 2, textureView.getHeight() / 2);
            } else {
                canvas.scale(1, 1 / aspectRatio, textureView.getWidth() / 2, textureView.getHeight() / 2);
            }
            canvas.drawBitmap(bitmap, null, visibleRect, paint);
            canvas.restoreToCount(saveCount);
            // Bitmap is returned to the pool right after drawing, so each draw uses a single
            // snapshot and gives it back.
            ScreenshotPool.getInstance().recycle(vs);
        }
    }


    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public void onMessage(Object sender, final Object message, Object arg) {
        if ((FlipUtil$FlippingMessages) message == FlipUtil$FlippingMessages.flipStarted) {
            // Paused only when flipping is enabled and idle, so that onDraw can capture a frame
            // that is not changing.
            if (flipEnabled && flipState == 0) {
                // stop playing so we can snapshot the surface
                if (canPlay() && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playbackState = 4;
                    stateSubject.onNext(new VideoMessageHolder(this, FLFlippableVideoView$Message.Paused));
                }
            }
            // Any other flipping message clears the flag, which turns off the snapshot drawing in
            // onDraw.
            flipStarted = true;
        } else {
            flipStarted = false;
        }
    }

    @Override
    public void onStateChanged(boolean enabled, int state) {
        flipState = state;
        flipEnabled = enabled;
        // play() itself checks canPlay, so this call is a no-op until the player has been
        // prepared.
        if (flipState == 0 && autoPlay) {
            play();
        }
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            surface = new Surface(surfaceTexture);
            prepare();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            updateTransform();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            release();
            if (surface != null) {
                surface.release();
                surface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    /**
     * The TextureView stretches the video to fill the view, and this matrix corrects the
     * proportions about the view's center. For a 1920x1080 video, aspectRatio is about 1.78:
     * cropToFit widens x by 1.78 and the sides are cut off, while fit mode scales y by 1/1.78 ≈
     * 0.5625 and the frame is letterboxed.
     */
    synchronized void updateTransform() {
        transformMatrix.reset();
        if (cropToFit) {
            transformMatrix.setScale(aspectRatio, 1, textureView.getWidth() / 2, textureView.getHeight() / 2);
        } else {
            float inverseAspect = 1 / aspectRatio;
            transformMatrix.setScale(1, inverseAspect, textureView.getWidth() / 2, textureView.getHeight() / 2);
        }
        textureView.setTransform(transformMatrix);
    }

    private synchronized void updateAspectRatio(int videoWidth, int videoHeight) {
        aspectRatio = (float) videoWidth / (float) videoHeight;
    }


    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer player) {
            // The state is set before play() runs, because canPlay rejects the preparing state 1.
            playbackState = 2;
            updateAspectRatio(player.getVideoWidth(), player.getVideoHeight());
            updateTransform();
            // Applied here because setLooping skips the player until it is prepared.
            mediaPlayer.setLooping(looping);
            stateSubject.onNext(new VideoMessageHolder(FLFlippableVideoView.this, FLFlippableVideoView$Message.Prepared));
            if (flipState == 0 && autoPlay) {
                play();
            }
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
            updateAspectRatio(width, height);
            updateTransform();
        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            playbackState = 6;
            stateSubject.onNext(new VideoMessageHolder(FLFlippableVideoView.this, FLFlippableVideoView$Message.Completed));

        }
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
            playbackState = -1;
            stateSubject.onNext(new VideoMessageHolder(FLFlippableVideoView.this, FLFlippableVideoView$Message.Error));
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;

        }
    };


    /**
     * True only for prepared (2), playing (3), paused (4) and completed (6) players, the states
     * where start, pause and volume calls are valid.
     */
    private boolean canPlay() {
        return mediaPlayer != null && playbackState != -1 &&
                playbackState != 0 &&
                playbackState != 1 &&
                playbackState != 5;
    }

    void prepare() {
        // Both inputs are required, and prepare is called again whenever either one arrives.
        if (surface == null || videoUri == null) {
            return;
        }
        // Any earlier player is torn down first, so that switching URIs never leaves two players
        // on the same surface.
        release();
        try {
            mediaPlayer = new MediaPlayer();
            if (audioSessionId != 0) {
                mediaPlayer.setAudioSessionId(audioSessionId);
            } else {
                audioSessionId = mediaPlayer.getAudioSessionId();
            }
            mediaPlayer.setOnPreparedListener(onPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setOnErrorListener(onErrorListener);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(this.getContext(), videoUri, videoHeaders);
            // Asynchronous: onPreparedListener later moves the state to 2 and may start playback.
            mediaPlayer.prepareAsync();
            playbackState = 1;
            stateSubject.onNext(new VideoMessageHolder(FLFlippableVideoView.this, FLFlippableVideoView$Message.Preparing));
        } catch (IOException e) {
            // On failure the state is marked as an error, but the player created above is kept in
            // mediaPlayer.
            playbackState = -1;
        }
    }

    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            // Resets to idle so canPlay stays false until a new prepare completes.
            playbackState = 0;
        }
    }
}
