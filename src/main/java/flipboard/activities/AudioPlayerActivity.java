/*
 * Shows the current audio track and drives its playback through the shared audio manager, which
 * reports player-state, song-change and error messages to onMessage. Those messages may arrive on
 * any thread, so handlers that touch views re-post themselves to the UI thread before acting.
 * Progress is polled by a java.util.Timer every 250 ms and pushed to the seek bar and time labels
 * on the UI thread; the timer is started when playback starts and cancelled on pause taps, skips,
 * seeks, song changes, stops and destroy. The screen also shows author, service, like and share
 * controls for the feed item behind the audio, observing it for commentary changes until another
 * item replaces it or the activity is destroyed.
 */
package flipboard.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import flipboard.app.R;
import flipboard.gui.CoverStoryTextFormatter;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLToggleImageButton;
import flipboard.gui.ImageToast;
import flipboard.gui.TextDisplay;
import flipboard.gui.flipping.ViewSnapshot;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.audio.CurrentSong;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager$AudioMessage;
import flipboard.service.audio.PlayerState;
import flipboard.service.audio.MediaPlayerService;
import flipboard.toolbox.Format;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.toolbox.usage.UsageEvent$SocialCardNavFrom;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.SocialHelper;
import flipboard.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayerActivity extends FlipboardActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, HasCommentaryItem$CommentaryChangedObserver, MessageListener {
    /**
     * Shares the audio manager's logger so this screen's messages appear under the same tag.
     */
    public static Log LOG = FLAudioManager.log;
    // dialog widgets
    private FLStaticTextView titleView;
    private FLStaticTextView artistView;
    private FLImageView albumArtView;

    FLToggleImageButton playPauseButton;
    private ImageButton previousButton;
    private ImageButton nextButton;
    /**
     * Read on the timer thread to end progress polling; set true when a song is shown or starts
     * and false when playback stops.
     */
    boolean playing;

    FLLabelTextView remainingLabel;
    FLLabelTextView progressLabel;
    FLBusyView busyView;
    SeekBar progressBar;
    /**
     * At most one timer exists: startProgressUpdates cancels any old one before creating a new
     * one.
     */
    private Timer progressTimer;

    /**
     * The primary item of the audio manager's current item; it is the observed item and the target
     * of likes.
     */
    FeedItem currentItem;
    /**
     * Social button and layout
     */
    FLChameleonImageView likeButton;
    private View shareButton;

    /**
     * Fetched at construction and may be null; onCreate finishes in that case and onResume tries
     * to fetch it again.
     */
    FLAudioManager audioManager = manager.getAudioManager();


    @Override
    public final void onMessage(Object obj, Object messageObj, Object data) {
        // Every message this listener receives is assumed to be an audio message; values not
        // handled below are ignored.
        FLAudioManager$AudioMessage message = (FLAudioManager$AudioMessage) messageObj;
        switch (message) {
            case PLAYERSTATE_CHANGED: {
                handlePlayerState((PlayerState) data);
            }
            break;
            case AUDIO_BECAME_ACTIVE: {
                // The screen closes if the newly active audio has no song, otherwise it redraws
                // the track and resyncs controls.
                manager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!audioManager.hasCurrentSong()) {
                            finish();
                        } else {
                            showDialogBuilder(audioManager.getCurrentSong());
                            syncWithAudioManager();
                        }
                    }
                });
            }
            break;

            // changing songs, reset timer, progress, time.
            case SONG_CHANGED: {
                onSongChanged();
            }
            break;

            // error, report it back to user.
            case PLAYER_ERROR: {
                // Errors are only toasted while the activity is resumed; the text depends on
                // whether the device is online.
                if (!resumed) {
                    return;
                }

                if (!NetworkManager.instance.isOnline()) {
                    ImageToast.showErrorToast(this, getString(R.string.audio_error_message_check_internet_connection));
                } else {
                    ImageToast.showErrorToast(this, getString(R.string.audio_error_title_unable_to_play_item));
                }
            }
            break;
            case AUDIO_BECAME_INACTIVE:
            case MEDIAPLAYERSERVICE_UNREACHABLE: {
                onPlaybackStopped();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an audio manager there is nothing to control, so the screen closes before
        // inflating its layout.
        if (audioManager == null) {
            finish();
            return;
        }

        touchEnabled = false;

        setContentView(R.layout.audio_player);

        titleView = (FLStaticTextView) findViewById(R.id.songTitle);
        artistView = (FLStaticTextView) findViewById(R.id.songArtist);
        albumArtView = (FLImageView) findViewById(R.id.albumArt);

        playPauseButton = (FLToggleImageButton) findViewById(R.id.playPauseButton);
        previousButton = (ImageButton) findViewById(R.id.previousButton);
        nextButton = (ImageButton) findViewById(R.id.nextButton);

        remainingLabel = (FLLabelTextView) findViewById(R.id.remainingLabel);
        progressLabel = (FLLabelTextView) findViewById(R.id.progressLabel);
        progressBar = (SeekBar) findViewById(R.id.songProgressBar);
        busyView = (FLBusyView) findViewById(R.id.loading_indicator_spinner);

        shareButton = findViewById(R.id.embed_share_button);
        likeButton = (FLChameleonImageView) findViewById(R.id.embed_like_button);

        // The seek bar stays disabled until startProgressUpdates enables it after playback starts.
        progressBar.setEnabled(false);
        progressBar.setOnSeekBarChangeListener(this);

        // Paired with removeListener in onDestroy.
        audioManager.addListener(this);

        // set up the click handlers.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the timer on pause freezes the shown position at once; the button's
                // checked state only changes when the manager reports STARTED or PAUSED back
                // through handlePlayerState.
                if (audioManager.isPlaying()) {
                    audioManager.pause();
                    stopProgressUpdates();
                    // do nothing. wait for pause transition.
                } else {
                    audioManager.play();
                    // do nothing. wait for play transition.
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopProgressUpdates();
                audioManager.skipForward();
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopProgressUpdates();
                audioManager.skipBackward();
            }
        });

        // Hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Shows the dialog info for the given song.
     */
    private void showDialogBuilder(CurrentSong song) {
        // Marking playing here lets the progress timer keep running for the newly shown song.
        playing = true;
        if (song.albumArt != null) {
            albumArtView.setImage(song.albumArt);
        } else {
            albumArtView.setBitmap(R.drawable.audio_album_artwork_default);
        }
        titleView.setText(song.title);
        artistView.setText(song.artist);

        ConfigService service = null;

        // Detaches from the previous item so its later commentary changes no longer reach this
        // screen.
        if (currentItem != null) {
            currentItem.removeObserver(this);
        }
        currentItem = null;

        if (audioManager.getCurrentItem() != null) {
            FeedItem item = audioManager.getCurrentItem();
            // currentItem (the primary item) drives author, date, like and provenance, while the
            // local item may be swapped for its first inline item below and only decides whether
            // sharing is offered.
            currentItem = item.getPrimaryItem();
            if (currentItem.service != null) {
                service = manager.getConfigService(currentItem.service);
            }
            String authorImageUrl = null, authorName = null, serviceIconUrl = null;
            CharSequence authorDate = null;
            // use the first inline item when it carries the audio and the item itself does not
            if (item.audioURL == null && item.inlineItems != null && item.inlineItems.size() > 0 && item.inlineItems.get(0).audioURL != null) {
                item = item.inlineItems.get(0);
            }

            if (currentItem.authorImage != null) {
                authorImageUrl = currentItem.authorImage.getImage();
            }
            authorName = currentItem.getAuthorDisplayName();
            if (service != null) {
                serviceIconUrl = service.icon32URL;
            }
            // dateCreated is scaled by 1000 from seconds to the milliseconds the formatter takes,
            // e.g. 1,400,000,000 becomes 1,400,000,000,000.
            authorDate = TimeFormatter.formatShortAge(this, currentItem.dateCreated * 1000L);

            // Values are packed in a fixed order and read back by index: 0 author image, 1 author
            // name, 2 service icon, 4 age; slot 3 is null and never read.
            Object args[] = new Object[]{authorImageUrl, authorName, serviceIconUrl, null, authorDate};
            final FLImageView authorIcon = (FLImageView) findViewById(R.id.status_author_icon);
            authorIcon.setImage((String) args[0]);
            FLLabelTextView nameTextView = (FLLabelTextView) findViewById(R.id.status_author);
            nameTextView.setText((String) args[1]);
            nameTextView.setTextColor(getResources().getColor(R.color.author_color_inverted));
            nameTextView.setShadowLayer(0.01f, 0.0f, 2.0f, 0x66000000);

            final FLImageView serviceIcon = (FLImageView) findViewById(R.id.service_icon);
            serviceIcon.setImage((String) args[2]);
            TextDisplay ageTextView = (TextDisplay) findViewById(R.id.status_age);
            // An empty age leaves its view INVISIBLE rather than GONE, so the row keeps its layout
            // space.
            if (authorDate.length() > 0) {
                ageTextView.setText(authorDate.toString());
                ageTextView.setTextColor(getResources().getColor(R.color.text_lightgray_inverted));
                ageTextView.setShadowLayer(0.01f, 0.0f, 2.0f, 0x66000000);
            } else {
                ageTextView.setVisibility(View.INVISIBLE);
            }

            // the layout (optionally) includes a like button
            if (likeButton != null) {
                if (currentItem.canLike(service)) {
                    // An item counts as liked only when the user holds an account for the item's
                    // service and the item itself reports a like.
                    boolean liked = FlipboardManager.sharedInstance.currentUser.getAccount(currentItem.service) != null && currentItem.isLiked();
                    likeButton.setImageResource(FlipboardUtil.getLikeIconRes(service, liked));
                    refreshLikeState();
                    likeButton.setOnClickListener(this);
                    likeButton.setVisibility(View.VISIBLE);
                } else {
                    likeButton.setVisibility(View.GONE);
                }
            }
            // the layout (optionally) includes a share button
            if (shareButton != null) {
                if (item.canShareLink) {
                    shareButton.setOnClickListener(this);
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }
            }

            showProvenance(currentItem);
            currentItem.addObserver(this);

            // if the item has no activity, fetch activity for the items of the current section
            if (!currentItem.hasAnyActivity()) {
                Section currentSection = audioManager.getCurrentSection();
                if (currentSection != null && currentSection.hasItems()) {
                    List<FeedItem> itemsToFetchActivityFor = new ArrayList<>();
                    for (FeedItem feedItem : currentSection.items) {
                        itemsToFetchActivityFor.add(feedItem.getPrimaryItem());
                    }
                    manager.fetchActivity(itemsToFetchActivityFor);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        Section section = (audioManager != null ? audioManager.getCurrentSection() : null);
        FeedItem item = (audioManager != null ? audioManager.getCurrentItem() : null);
        if (v == likeButton) {
            // Likes toggle on the primary item, while ad metric values come from the audio
            // manager's item, which may differ.
            SocialHelper.toggleLike(currentItem, this, section, item != null ? item.getAdMetricValues() : null);
        } else if (v == shareButton) {
            // launch the share dialog
            if (item != null && section != null) {
                // Sharing needs both an item and a section; without either the tap does nothing.
                SocialHelper.showShareOptions(item, section, UsageEvent$SocialActionNavFrom.detail, this);
            }
        }
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem object) {
        FeedItem feedItem = null;
        if (object instanceof FeedItem) {
            feedItem = (FeedItem) object;
        }
        // Only a change to the item currently shown, matched by id, refreshes the screen; both
        // updates are posted to the UI thread.
        if (currentItem != null && feedItem != null && feedItem.id != null && feedItem.id.equals(currentItem.id)) {
            refreshLikeState();
            final FeedItem changedItem = feedItem;
            manager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProvenance(changedItem);
                }
            });
        }
    }

    private void showProvenance(FeedItem item) {
        TextDisplay provenanceView = (TextDisplay) findViewById(R.id.provenance);
        // The provenance line is hidden, with its text cleared, when the item has no activity or
        // the formatted counts come back null or empty.
        if (!item.hasAnyActivity()) {
            provenanceView.setVisibility(View.INVISIBLE);
            provenanceView.setText(null);
        } else {
            String provText = CoverStoryTextFormatter.getActivityCounts(this, item);
            if (provText == null || provText.length() <= 0) {
                provenanceView.setVisibility(View.INVISIBLE);
                provenanceView.setText(null);
            } else {
                provenanceView.setText(provText);
                provenanceView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing unless the audio manager, its current item and its current section are all
     * present.
     */
    public void openSocialCard(View view) {
        if (audioManager != null && audioManager.getCurrentItem() != null && audioManager.getCurrentSection() != null) {
            SocialHelper.openSocialCard(audioManager.getCurrentItem(), audioManager.getCurrentSection(), this, UsageEvent$SocialCardNavFrom.layout_item);
        }
    }

    private void refreshLikeState() {
        if (currentItem != null) {
            // Reads the like state on the UI thread when the runnable runs, so it reflects the
            // item as it is then.
            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean liked = FlipboardManager.sharedInstance.currentUser.getAccount(currentItem.service) != null && currentItem.isLiked();
                    if (likeButton != null) {
                        likeButton.setChecked(liked);
                    }
                }
            });
        }
    }

    private void startProgressUpdates() {
        progressBar.setEnabled(true);
        // Cancels any existing timer first, so the null check below always passes and exactly one
        // timer runs.
        stopProgressUpdates();
        if (progressTimer == null) {
            progressTimer = new Timer("audio-progress-bar");
            // First tick after 100 ms, then every 250 ms, on the timer's own thread.
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Once playback has stopped the task cancels its own timer instead of posting
                    // more updates.
                    if (!playing) {
                        stopProgressUpdates();
                        return;
                    }

                    // little hacky, but make these values the same precision so the progress bar and
                    // time update together.
                    final long duration = audioManager.getDuration() / 1000 * 1000;
                    final long currentPosition = audioManager.getCurrentPosition() / 1000 * 1000;
                    manager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: a duration of 185,700 ms truncates to 185,000 and a
                            // position of 61,400 to 61,000, leaving 124,000 ms shown as remaining.
                            long remaining = duration - currentPosition;
                            if (remaining <= 0) {
                                // never show a negative remaining time
                                remaining = 0;
                            }
                            remainingLabel.setText(Format.format("-%s", FlipView.formatTime(remaining)));
                            progressLabel.setText(FlipView.formatTime(currentPosition));
                            // Whole seconds are divided as doubles and truncated: 61 / 185 * 100
                            // is 32.97, so the bar shows 32.
                            int percent = (int) ((double) (int) (currentPosition / 1000) / (int) (duration / 1000) * 100d);
                            progressBar.setProgress(percent);
                        }
                    });
                }
            }, 100, 250);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so timer-driven setProgress calls also rewrite the labels, from
        // the bar's percent mapped back to a position.
        if (playing) {
            int duration = audioManager.getDuration();
            int actualDuration = FlipView.progressToPosition(seekBar.getProgress(), duration);
            progressLabel.setText(FlipView.formatTime(actualDuration));
            remainingLabel.setText(Format.format("-%s", FlipView.formatTime(duration - actualDuration)));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops polling so the timer does not overwrite the bar while the user drags it.
        stopProgressUpdates();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        stopProgressUpdates();
        int duration = audioManager.getDuration();
        int actualDuration = FlipView.progressToPosition(seekBar.getProgress(), duration);
        // The seek goes straight to the service's player and only if the service is bound and has
        // a player; otherwise nothing seeks, but polling restarts either way.
        if (audioManager.isServiceBound()) {
            MediaPlayerService service = audioManager.mediaPlayerService;
            if (service.player != null) {
                service.player.seekTo(actualDuration);
            }
        }
        startProgressUpdates();
    }

    /**
     * Called from both the UI thread and the timer thread; clearing the field lets
     * startProgressUpdates create a fresh timer.
     */
    final void stopProgressUpdates() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void resetProgress() {
        progressBar.setProgress(0);
        progressLabel.setText(FlipView.formatTime(0L));
        remainingLabel.setText(Format.format("-%s", FlipView.formatTime(0L)));
    }

    final void onSongChanged() {
        // Re-posts itself to the main thread and returns, so the rest always runs there;
        // handlePlayerState and onPlaybackStopped use the same pattern.
        if (!manager.isOnMainThread()) {
            manager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSongChanged();
                }
            });
            return;
        }

        stopProgressUpdates();
        resetProgress();
        progressBar.setEnabled(false);

        showDialogBuilder(audioManager.getCurrentSong());

        // The spinner replaces the play/pause button until the next STARTED or PAUSED state
        // restores it.
        ViewUtil.setVisibility(busyView, View.VISIBLE);
        ViewUtil.setVisibility(playPauseButton, View.GONE);
    }

    private void handlePlayerState(final PlayerState state) {
        if (!manager.isOnMainThread()) {
            manager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlePlayerState(state);
                }
            });
            return;
        }

        // EMPTY, STOPPED and any state not listed all reset to the stopped look; PREPARED changes
        // nothing.
        switch (state) {
            case EMPTY:
            case STOPPED: {
                onPlaybackStopped();
            }
            break;
            case PREPARED: {
                // do nothing for now
            }
            break;
            case STARTED: {
                // always start the thread to track progress
                playing = true;
                startProgressUpdates();
                ViewUtil.setVisibility(busyView, View.GONE);
                ViewUtil.setVisibility(playPauseButton, View.VISIBLE);
                playPauseButton.setChecked(true);
            }
            break;
            // Pausing does not stop the timer or clear playing here; the pause tap handler stops
            // it when the pause came from this screen.
            case PAUSED: {
                ViewUtil.setVisibility(busyView, View.GONE);
                ViewUtil.setVisibility(playPauseButton, View.VISIBLE);
                playPauseButton.setChecked(false);
            }
            break;
            default: {
                onPlaybackStopped();
            }
            break;
        }
    }

    public final void onPlaybackStopped() {
        if (!manager.isOnMainThread()) {
            manager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPlaybackStopped();
                }
            });
            return;
        }
        // Clearing playing also makes any still-running timer task cancel itself on its next tick.
        playing = false;

        stopProgressUpdates();
        resetProgress();

        playPauseButton.setChecked(false);

        progressBar.setEnabled(false);
        ViewUtil.setVisibility(busyView, View.GONE);
        ViewUtil.setVisibility(playPauseButton, View.VISIBLE);
    }

    public void clickedOutside(View view) {
        finish();
        // No enter animation and a fade-out for this screen, the same pair onBackPressedComplete
        // uses.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected final void onBackPressedComplete() {
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (audioManager == null) {
            audioManager = manager.getAudioManager();
            if (audioManager == null) {
                finish();
                return;
            }
        }

        // Redraws and resyncs on every resume, since playback may have changed while the screen
        // was away.
        if (audioManager.hasCurrentSong()) {
            showDialogBuilder(audioManager.getCurrentSong());
            syncWithAudioManager();
        }

        HintManager.instance.logHintAction("usedAudioControls");
    }

    /**
     * Syncs the play/pause button, progress bar and timer with the audio manager's state.
     */
    private void syncWithAudioManager() {
        playPauseButton.setChecked(audioManager.isPlaying());

        // Counts as playing if either the manager says so or the bound service's own player is
        // playing.
        if (audioManager.isPlaying() || (audioManager.isServiceBound()
                && audioManager.mediaPlayerService.player != null
                && audioManager.mediaPlayerService.player.isPlaying())) {
            startProgressUpdates();
            playing = true;
        } else if (audioManager.hasCurrentSong()) {
            progressBar.setEnabled(false);
            ViewUtil.setVisibility(busyView, View.GONE);
            ViewUtil.setVisibility(playPauseButton, View.VISIBLE);
            resetProgress();

            // In that case the spinner shows in place of the play/pause button.
            if (audioManager.isPlayingInService()) {
                ViewUtil.setVisibility(busyView, View.VISIBLE);
                ViewUtil.setVisibility(playPauseButton, View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the timer and drops the manager listener and item observer so neither calls back
        // into a destroyed screen.
        stopProgressUpdates();
        if (audioManager != null) {
            audioManager.removeListener(this);
        }
        if (currentItem != null) {
            currentItem.removeObserver(this);
        }
        currentItem = null;
    }

    @Override
    public final ViewSnapshot getCurrentPageInfo() {
        return null;
    }

    @Override
    public final String getScreenName() {
        return "audio_player";
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        long activeTime = this.activeTime;
        // Adds the current resumed span to the stored active time, e.g. 30,000 ms stored plus
        // 12,000 ms since resume returns 42,000 ms to the caller.
        if (resumeTime > 0) {
            activeTime += (System.currentTimeMillis() - resumeTime);
        }
        data.putExtra("extra_result_active_time", activeTime);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
