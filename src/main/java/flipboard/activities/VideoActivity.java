/*
 * Plays one video item full screen by one of several paths: an embedded HTML player in a WebView,
 * the platform player inside a VideoPlayerView with a MediaController, a YouTube app or player
 * activity, or a generic ACTION_VIEW intent. onCreate records the start time and section tracking.
 * onStart reads the "uri", "videoEmbedHTML", "width" and "height" extras and picks the path. The
 * MediaPlayer callbacks then scale, start, loop or end playback. Fields such as videoUri,
 * playbackStarted, videoWidth and videoHeight carry state from onStart into onResume,
 * onConfigurationChanged and those callbacks, and every finish call sets result code 3 with the
 * accumulated active time.
 */
package flipboard.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import flipboard.app.R;
import flipboard.gui.FLWebView;
import flipboard.gui.TapListener;
import flipboard.gui.VideoPlayerView;
import flipboard.gui.dialog.CancellableProgressDialog;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;
import flipboard.util.YouTubeSupport;

import java.util.List;

public class VideoActivity extends FeedActivity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener {
    public static final Log videoLog = Log.getLog("video");
    public static final Log usageLog2 = Log.getLog("usage");
    WebView webView;
    VideoPlayerView videoView;
    MediaController mediaController;
    /**
     * Shared by all instances and refilled from the default display in onStart just before it is
     * read, so no stale metrics are used.
     */
    static DisplayMetrics displayMetrics = new DisplayMetrics();
    RelativeLayout landscapeLayout;
    /**
     * Wall-clock milliseconds at onCreate; onDestroy uses it to measure how long the item was
     * open.
     */
    long startTime;
    /**
     * Decoded URL of the video now shown. onStart returns early when the same URL arrives again,
     * so a stop and restart of the activity does not rebuild the player.
     */
    Uri videoUri;
    /**
     * True from onCreate until onDestroy; the WebView is attached to the layout only while it is
     * true.
     */
    boolean alive;
    /**
     * Together with playbackStarted, lets onResume close the activity when it returns from an
     * external viewer, because those paths never set playbackStarted.
     */
    private boolean firstResume = true;
    int videoWidth;
    int videoHeight;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Sum of active time reported back by activities started from here; finish adds it to this
     * activity's own time.
     */
    private long extraActiveTime;
    private boolean fromSection;
    private boolean playbackStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the page time measured in onDestroy includes setup.
        startTime = System.currentTimeMillis();
        // Window features must be requested before any content view is set, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        alive = true;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromSection = bundle.getBoolean("fromSection");
            if (fromSection) {
                Bundle analytics = bundle.getBundle("extra_content_discovery_from_source");
                // The source is null when the analytics bundle is missing, and trackItemEntered is
                // still called.
                String from = analytics != null ? analytics.getString("source") : null;
                DetailActivity.trackItemEntered(currentItem, section, from);
            }
        }
    }

    @Override
    public final void applyOrientation() {
    }

    @Override
    public void onClick(View v) {
        // A tap shows the controls for 5000 ms, but only for a real tap (no touch movement) and
        // only while the activity is resumed and not finishing.
        if (!manager.hasTouchMoved() && (mediaController != null) && resumed && !isFinishing()) {
            mediaController.show(5000);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioFocusListener != null) {
            // Audio focus is released before closing so other players can resume.
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        videoLog.error("Error playing video: %d, %d", what, extra);
        finish();
        // Logs the player's error codes and closes the activity without trying another playback
        // path.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        videoHeight = mediaPlayer.getVideoHeight();
        videoWidth = mediaPlayer.getVideoWidth();
        // Dialog 10 is the loading dialog from onCreateDialog. It is removed only once both sizes
        // are positive; a 0x0 report leaves it showing until onVideoSizeChanged reports a real
        // size.
        if (videoHeight > 0 && videoWidth > 0) {
            removeDialog(10);
        }

        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaController.setEnabled(true);
        mediaPlayer.setScreenOnWhilePlaying(true);
        // Assumes the intent has extras; this listener is only set on the "h264" path, which
        // onStart reaches only after checking that the bundle is non-null.
        if (getIntent().getExtras().getBoolean("should_loop")) {
            mediaPlayer.setLooping(true);
        }
        if (videoView != null) {
            // Scaling uses the current display orientation, so a landscape display fits the video
            // differently from a portrait one.
            videoView.setVideoScale(videoWidth, videoHeight, getOrientation());
            videoView.start();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer m, int w, int h) {
        videoHeight = h;
        videoWidth = w;
        if (videoHeight > 0 && videoWidth > 0) {
            removeDialog(10);
        }

        // Rescales on every size report from the player, not just the first one.
        videoView.setVideoScale(w, h, getOrientation());
    }

    @Override
    public final String getScreenName() {
        return "item_video";
    }

    @Override
    public void finish() {
        Intent i = new Intent();
        // Adds the time since the last resume to the time stored by the base class. For example,
        // 10000 ms stored, resumed 4000 ms ago and 2000 ms reported by a child give 16000 ms.
        long activeTime = this.activeTime;
        if (resumeTime > 0) {
            activeTime += System.currentTimeMillis() - resumeTime;
        }
        i.putExtra("extra_result_active_time", activeTime + extraActiveTime);
        setResult(3, i);
        super.finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The "uri" extra wraps the real video address in its "url" query parameter; the
            // wrapper's own host chooses the native-player path.
            Uri uri = (Uri) bundle.get("uri");
            String html = bundle.getString("videoEmbedHTML");

            int width = 0;
            int height = 0;
            // Width and height are read only when both keys are present; otherwise they stay 0 and
            // the embed path falls back to 640x480.
            if (bundle.containsKey("width") && bundle.containsKey("height")) {
                width = bundle.getInt("width");
                height = bundle.getInt("height");
            }

            if (uri != null) {
                Uri myUri = Uri.parse(Uri.decode(uri.getQueryParameter("url")));
                String host = uri.getHost();
                // Returns early when the same video is already set up, so a later onStart does not
                // reload it.
                if (myUri.equals(videoUri)) {
                    return;
                }
                videoUri = myUri;
                Uri embedUri = videoUri;
                // The paths are tried in this order: embed HTML (unless the video host contains
                // youku.com), then a wrapper host of "h264", then a video host containing
                // youtube.com, then a generic viewer.
                if (html != null && !embedUri.getHost().contains("youku.com")) {
                    try {
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int dwidth = displayMetrics.widthPixels;
                        // Converts the screen width from pixels to density-independent units. For
                        // example, 1080 px at 480 dpi gives 1080 / 480 * 160 = 360.
                        dwidth = (int)(((float)dwidth / displayMetrics.densityDpi) * 160);

                        // Default to 640x480 when no size is given
                        if (width == 0 || height == 0) {
                            width = 640;
                            height = 480;
                        }
                        // Keeps the aspect ratio at the converted width. With the 640x480 default
                        // and dwidth 360, newHeight is 480 * 360 / 640 = 270.
                        int newHeight = (height * dwidth) / width;

                        showDialog(10);
                        webView = new FLWebView(this);
                        WebSettings settings = webView.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setPluginState(WebSettings.PluginState.ON);
                        webView.setWebViewClient(new VideoWebViewClient(this));
                        webView.setWebChromeClient(new VideoPlayerListener(this));
                        // The layout must be set before findViewById can return the landscape
                        // container.
                        setContentView(R.layout.video_landscape);

                        landscapeLayout = (RelativeLayout) findViewById(R.id.video_landscape_layout);
                        // Attaches the WebView only while the activity is alive and the view has
                        // no parent, which avoids adding the same view to a second parent.
                        if (alive && webView.getParent() == null)
                            landscapeLayout.addView(webView);
                        // Fills the embed template's size placeholders: the width becomes 100% and
                        // the height becomes the computed value, e.g. "270px".
                        html = html.replace("{width}px", "100%");
                        html = html.replace("{height}px", Integer.toString(newHeight) + "px");
                        webView.loadDataWithBaseURL(embedUri.toString(), html, "text/html", "utf-8", null);
                        // Marks playback as started so later resumes keep the activity open.
                        playbackStarted = true;
                    } catch (Exception e) {
                         videoLog.error("%-E", e);
                    }
                }
                else if ("h264".equals(host)) {
                    // Shows the loading dialog; onPrepared or onVideoSizeChanged removes it once
                    // the player knows the size.
                    showDialog(10);
                    // Stream URLs ending in .m3u8 are handed to another app as video/mp4, and this
                    // activity is then finished.
                    if (embedUri != null && embedUri.toString().endsWith(".m3u8")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(embedUri, "video/mp4");
                        startActivity(intent);
                        finish();
                    }

                    try {
                        setContentView(R.layout.video_landscape);
                        landscapeLayout = (RelativeLayout) findViewById(R.id.video_landscape_layout);
                        landscapeLayout.setBackgroundColor(getResources().getColor(R.color.true_black));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(48, 80);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        // A tap toggles the controls: it hides them when shown and otherwise shows
                        // them for 5000 ms, only while resumed and not finishing.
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
                        });
                        landscapeLayout.addView(videoView, params);
                        videoView.setZOrderOnTop(true);
                        videoView.setOnCompletionListener(this);
                        videoView.setOnErrorListener(this);
                        videoView.setOnPreparedListener(this);
                        videoView.setOnClickListener(this);
                        // Both show overloads only act while resumed and not finishing, and any
                        // Throwable from the platform is logged as a warning instead of being
                        // thrown to the caller.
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
                        // The controller is anchored to the video view and drives it, and the view
                        // keeps a reference back to the controller so taps can reach it.
                        mediaController.setAnchorView(videoView);
                        mediaController.setMediaPlayer(videoView);
                        videoView.setMediaController(mediaController);

                        videoView.setVideoURI(embedUri);

                        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            // Any change in audio focus, including a short loss, closes the
                            // activity.
                            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                                @Override
                                public void onAudioFocusChange(int focusChange) {
                                    finish();
                                }
                            };
                            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        }
                        // Set only after the whole native setup succeeds; if an exception is
                        // caught, the flag stays false and the next resume finishes the activity.
                        playbackStarted = true;
                    } catch (Exception e) {
                        videoLog.error("%-E", e);
                    }
                } else if (embedUri.getHost().indexOf("youtube.com") != -1) {
                    String videoId = null;
                    // Only the first "v" query value is used as the video id.
                    List<String> queryParameters = embedUri.getQueryParameters("v");
                    if (queryParameters != null && !queryParameters.isEmpty()) {
                        videoId = queryParameters.get(0);
                    }
                    // Without a video id there is nothing to play, so the activity closes.
                    if (videoId == null) {
                        finish();
                    } else {
                        try {
                            switch (YouTubeSupport.getYouTubeStatus()) {
                                case 1:
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId)));
                                        return;
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 2:
                                    Intent intent = new Intent(this, YouTubePlayerActivity.class);
                                    intent.putExtra("youtube_video_id", videoId);
                                    startActivityForResult(intent, 101);
                                    return;
                                default:
                                    break;
                            }
                            // Fall back to viewing the URL directly
                            startActivity(new Intent(Intent.ACTION_VIEW, embedUri));
                        } catch(Exception e) {
                            videoLog.error("%-E", e);
                        }
                    }
                } else {
                    // Any other host is opened by whatever app handles the URL; playbackStarted
                    // stays false, so the activity finishes when the user comes back.
                    startActivity(new Intent(Intent.ACTION_VIEW, embedUri));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On any resume after the first, if no in-app playback started, the user is returning from
        // an external viewer, so the activity closes.
        if (!firstResume && !playbackStarted) {
            finish();
        }

        // On the isSamsungStore build, the WebView gets onResume here and onPause in onPause, so
        // embedded content is resumed and paused with the activity.
        if (FlipboardManager.isSamsungStore && webView != null) {
            webView.onResume();
        }
        firstResume = false;

        // Full-screen flags are set again on every resume.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Compares the display's width and height. For example, 1080x1920 gives portrait, 1920x1080
     * gives landscape, and equal sides give square.
     */
    private int getOrientation() {
        final Display display = getWindowManager().getDefaultDisplay();
        final int displayOrientation;
        int width = display.getWidth();
        int height = display.getHeight();
            if(width == height) {
                displayOrientation = Configuration.ORIENTATION_SQUARE;
            } else {
                if(width < height) {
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
        // Only dialog id 10 is built; any other id returns null. Cancelling the loading dialog
        // closes the activity.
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

        if (webView != null) {
            webView.requestLayout();
            webView.invalidate();
        }

        if (videoView != null)
            videoView.setVideoScale(videoWidth, videoHeight, getOrientation());

    }
    @Override
    protected void onPause() {
        // Audio focus is released whenever the activity pauses, not only when the video completes.
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        // The last-use refresh runs off the UI thread and only when urlForGroupPairConnected is
        // set.
        manager.runInBackground("VideoActivity:onPause", new Runnable() {
            @Override
            public void run() {
                if (manager.urlForGroupPairConnected)
                    manager.refreshLastUseTime();
            }
        });
        if (FlipboardManager.isSamsungStore && webView != null) {
            webView.onPause();
        }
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

        if (webView != null) {
            // Replaces the embedded page with an empty document so its player content is not kept.
            webView.loadData("", "text/html", "utf-8");
        }
        Float pageTime = (float)(System.currentTimeMillis() - startTime) / 1000F;
        Double activeTimeSeconds = (double)activeTime / 1000D;
        Double currentResumeTime = (double)(System.currentTimeMillis() - resumeTime) / 1000D;

        if (fromSection) {
            // Reports the view with the total milliseconds since onCreate, only when the item was
            // opened from a section.
            DetailActivity.trackItemViewed(currentItem, section,
                    false, 1, 1, System.currentTimeMillis() - startTime, null);
        }
        alive = false;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // Adds the active time reported by a child activity, such as the YouTube player
                // started with request 101; a missing extra adds 0.
                extraActiveTime += extras.getLong("extra_result_active_time", 0L);
            }
        }
    }

}
