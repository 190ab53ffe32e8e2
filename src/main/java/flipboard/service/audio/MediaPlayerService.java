package flipboard.service.audio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.KeyEvent;

import flipboard.activities.ShareActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.Dispatcher;
import flipboard.toolbox.DefaultDispatcher;
import flipboard.toolbox.Format;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.Log;
import flipboard.util.SocialHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Foreground service that plays one audio track at a time, either a feed item within a section or
 * a bare URL. It relays player state, song changes, errors and stop to bound listeners through
 * messenger.
 */
public class MediaPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MessageListener {

    public static Log log = FLAudioManager.log;

    public static boolean running;
    /**
     * Set by the constructor. MusicIntentReceiver reaches the service only through this static and
     * does nothing while it is null.
     */
    public static MediaPlayerService instance;
    private WifiManager.WifiLock wifiLock;
    AudioManager audioManager;
    ComponentName mediaButtonReceiver;
    public FLMediaPlayer player;

    private final Timer timer; // Runs the delayed notification and idle timeout tasks
    private TimerTask idleTimeoutTask;   // Currently running idle timeout task
    private TimerTask notificationTask; // Currently running notification replacing task
    DefaultDispatcher<MediaPlayerService, MediaPlayerMessage, Object> messenger; // Messages to Activity listener

    private HandlerThread handlerThread;
    private Handler handler;

    private ServiceBinder binder;
    boolean stopRequested; // The stop request must be done when preparing the player is done
    boolean preparing; // True while the player is being prepared
    private boolean hasAudioFocus;
    RemoteControlClient remoteClient;

    public CurrentSong currentTrack;
    FeedItem currentItem;
    Section currentSection;
    /**
     * Why playback last changed. playItem and resumePlayback keep an earlier value, while stop,
     * pause, skip and errors overwrite it. Only audioFocusLost lets a focus gain resume playback.
     */
    private String reason;

    public MediaPlayerService() {
        super();
        // A second instance is only logged and asked to stop; it still replaces instance below.
        if (instance != null)  {
            Log.mainLog.error("More than one MediaPlayerService instance!");
            stopSelf();
        }
        instance = this;
        timer = new Timer("mediaplayer-timer");
        messenger = new DefaultDispatcher<MediaPlayerService, MediaPlayerMessage, Object>(this);

        // Player preparation is posted to this thread so setDataSource does not block the caller.
        handlerThread = new HandlerThread("mediaplayer-tasks");
        handlerThread.start();
        handler = new ServiceHandler(this, handlerThread.getLooper());
    }

    // Called when the player's state changes
    @Override
    public final void onMessage(Object sender, Object message, Object data) {
        // The sender is always the player, since the service registers itself only with
        // player.stateListener.
        FLMediaPlayer mediaPlayer = (FLMediaPlayer) sender;
        PlayerState state = (PlayerState) message;
        messenger.dispatch(MediaPlayerMessage.PLAYERSTATE_CHANGED, state);
        if (state == PlayerState.ERROR) {
            // what 0 matches no case in onError, so the player is neither reset nor released; the
            // notification is refreshed and the idle error timer starts.
            onError(mediaPlayer, 0, 0);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        audioManager = (AudioManager)getApplicationContext().getSystemService(AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(this, MusicIntentReceiver.class);
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
        if (wm != null) {
            // WIFI_MODE_FULL keeps Wi-Fi up while streaming with the screen off. It stays null
            // without a WifiManager, and every use checks for that.
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaplayerservice-wifilock");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        if (intent != null) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                // Notification actions are ignored until a section has been set, so sessions
                // started with playTrack alone never react to them.
                if (currentSection != null) {
                    int action = extras.getInt("audio_action");
                    switch(action) {
                        case 1001: // pause
                            // While playing or preparing, the pause button stops instead, which
                            // also starts the 10 minute idle stop timer.
                            if (isActive()) {
                                stopPlayback("remotePauseButton");
                            } else {
                                pausePlayback("remotePauseButton", false);
                            }
                            break;
                        case 1002: // skip to next track
                            skipTrack(true, false, "remoteSkipForwardButton");
                            break;
                        case 1003: // skip to previous track
                            skipTrack(false, false, "remoteSkipBackButton");
                            break;
                        case 1004: // resume
                            resumePlayback("remotePlayButton");
                            break;
                        case 1005: // stop
                            releasePlayer(false);
                            break;
                        case 1006: { // share
                            Intent startIntent = new Intent(this, ShareActivity.class);
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startIntent.putExtra(Intent.EXTRA_TEXT, SocialHelper.buildShareBundle(currentItem, currentSection, UsageEvent$SocialActionNavFrom.notification).getString("flipboard.extra.reference.link"));
                            if (currentSection != null)
                                startIntent.putExtra("extra_section_id", currentSection.tocSection.remoteid);

                            startIntent.putExtra("flipboard.extra.navigating.from", UsageEvent$SocialActionNavFrom.notification.toString());
                            startIntent.putExtra("flipboard.extra.magazine.share.item.section.id", currentItem.sectionID);
                            startIntent.putExtra("flipboard.extra.magazine.share.item.partner.id", currentItem.partnerID);

                            startActivity(startIntent);
                            // Closes the notification shade so the share screen is visible.
                            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }

        // Sticky restarts deliver a null intent, which the checks above ignore.
        return START_STICKY;
    }

    /**
     * A null item is ignored. Replaying the current item with an existing player starts it without
     * preparing again; any other item must be audio, else it is logged and skipped.
     */
    public final void playItem(FeedItem item, Section section, String reason) {
        if (item == null)
            return;
        // An earlier reason that is still set wins over this one.
        if (this.reason == null)
            this.reason = reason;
        if (player != null && item.equals(currentItem)) {
            startPlayer();
        } else {
            if (!FLAudioManager.isAudioItem(item)) {
                Log.mainLog.error("Item played in MediaPlayerService is not an audio item: %s", item);
                return;
            }
            currentItem = item;
            currentSection = section;
            CurrentSong currentSong = createTrack(item);
            prepareAndPlay(currentSong);
        }
    }


    /**
     * Plays a bare URL; currentItem and currentSection keep their previous values.
     */
    public final void playTrack(String url, String title, String artist) {
        CurrentSong currentSong = new CurrentSong(title, artist, url);
        prepareAndPlay(currentSong);
    }


    /**
     * Listeners and the partial wake lock are attached only when the player is created; a reused
     * player keeps them.
     */
    private void prepareAndPlay(CurrentSong song) {
        if (player == null) {
            player = new FLMediaPlayer();
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.stateListener.addListener(this);
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK); // Partial wake lock enough to acquire and keep the CPU running while the song plays
        }
        requestFocusAndPlay(song);
        updateNotification(false);
    }


    /**
     * Returns false without touching the player when audio focus is refused. Cancelling the idle
     * task first keeps a pending timeout from tearing down the new playback.
     */
    private boolean requestFocusAndPlay(CurrentSong currentSong) {
        if (idleTimeoutTask != null) {
            idleTimeoutTask.cancel();
            idleTimeoutTask = null;
        }
        if (!hasAudioFocus) {
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.mainLog.error("Did not receive audio focus, can't start playing. Result from focus request %s", result);
                messenger.dispatch(MediaPlayerMessage.PLAYER_ERROR, null);
                return false;
            } else
                hasAudioFocus = true;
        }

        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
        synchronized (this) {
            currentTrack = currentSong;
            messenger.dispatch(MediaPlayerMessage.SONG_CHANGED, currentTrack);
            // A new play request overrides a stop that was still pending.
            if (stopRequested) {
                stopRequested = false;
            }
            // While a prepare is in flight only currentTrack changes; onPrepared sees the
            // different URL and prepares again.
            if (preparing)
                return true;
            preparing = true;
            preparePlayer();
            return true;
        }
    }

    /**
     * Restarts a prepared or paused player, otherwise prepares currentTrack again. Does nothing
     * when there is neither a player nor a track.
     */
    public final void resumePlayback(String reason) {
        if (player != null && (player.isPrepared() || player.isPaused())) {
            if (this.reason == null)
                this.reason = reason;
            startPlayer();
        } else if (currentTrack != null) {
            prepareAndPlay(currentTrack);
        }
    }


    /**
     * Runs on handlerThread; preparing must already be true.
     */
    private void preparePlayer() {
        PrepareRunnable run = new PrepareRunnable(this);
        handler.post(run);
    }


    /**
     * Marks the player STOPPED without stopping the MediaPlayer, releases the Wi-Fi lock and arms
     * a 10 minute (600000 ms) idle stop. stopRequested also cancels a prepare still in flight.
     */
    public final void stopPlayback(String reason) {
        this.reason = reason;
        synchronized (this) {
            if (player == null) {
                return;
            }
            stopRequested = true;
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (idleTimeoutTask != null) {
            idleTimeoutTask.cancel();
            idleTimeoutTask = null;
        }
        timer.schedule(idleTimeoutTask = new IdleStopTask(this), 600000L); // 10 minutes
        player.setState(PlayerState.STOPPED, true);
        updateNotification(false);
    }


    /**
     * A player that is prepared but never started is treated as a stop. fullStop removes the
     * notification instead of refreshing it.
     */
    public final void pausePlayback(String reason, boolean fullStop) {
        this.reason = reason;
        if (player != null) {
            if (player.state == PlayerState.PREPARED) {
                stopPlayback(reason);
            } else {
                player.pause();
                if (fullStop)
                    stopForeground(true);
                else
                    updateNotification(false);
                if (idleTimeoutTask != null) {
                    idleTimeoutTask.cancel();
                    idleTimeoutTask = null;
                }
                timer.schedule(idleTimeoutTask = new IdlePauseTask(this), 600000L); // 10 minutes
            }
        }
    }

    /**
     * player must be non-null. During a prepare this only clears a pending stop; onPrepared calls
     * it again once preparing is false.
     */
    public final void startPlayer() {
        if (idleTimeoutTask != null) {
            idleTimeoutTask.cancel();
            idleTimeoutTask = null;
        }
        synchronized (this) {
            if (stopRequested) {
                stopRequested = false;
            }
            if (preparing)
                return;  // Playback starts once preparing is done
        }
        player.start();
        updateNotification(false);
    }

    /**
     * Coalesces updates: a pending task is cancelled so only the latest runs, after 350 ms with
     * allowTicker, otherwise at once.
     */
    public final void updateNotification(boolean allowTicker) {
        if (player != null) {
            if (notificationTask != null) {
                notificationTask.cancel();
                notificationTask = null;
            }
            timer.schedule(notificationTask = new NotificationTask(this), allowTicker ? 350 : 0);
        }
    }


    /**
     * With delayed, keeps the player and notification and arms a 10 minute release; otherwise
     * tears the whole service down at once.
     */
    private void releasePlayer(boolean delayed) {
        if (player == null || (player.state == PlayerState.EMPTY) || !player.isPlaying()) {
            // Good to go, no need to stop
        } else {
            player.stop();
        }
        if (wifiLock != null) {
            if (wifiLock.isHeld())
                wifiLock.release();
            // Only onCreate creates the lock, so from here on playback runs without one.
            wifiLock = null;
        }

        if (delayed) {
            if (idleTimeoutTask != null) {
                idleTimeoutTask.cancel();
                idleTimeoutTask = null;
            }
            updateNotification(false);
            timer.schedule(idleTimeoutTask = new IdleReleaseTask(this), 600000L); // 10 minutes
        } else
            stopService();
    }


    /**
     * Each step is guarded, so a repeated call, as from onDestroy after an earlier stop, does
     * nothing extra.
     */
    public final void stopService() {
        stopForeground(true);
        if (idleTimeoutTask != null) {
            idleTimeoutTask.cancel();
            idleTimeoutTask = null;
        }
        if (hasAudioFocus) {
            audioManager.abandonAudioFocus(this);
            hasAudioFocus = false;
        }
        if (player != null) {
            player.stateListener.removeListener(this);
            player.release();
            player = null;
        }
        if (messenger.observers.length > 0) {
            // Only send stop message if there is a listener to receive it
            PlayRequest request = null;
            // The reset request lets a listener restart what was playing; it stays null when
            // neither an item nor a track exists.
            if (currentItem != null)
                request = new PlayRequest(currentItem, currentSection, "reset");
            else if (currentTrack != null)
                request = new PlayRequest(currentTrack.url, currentTrack.title, currentTrack.albumArt, "reset");

            messenger.dispatch(MediaPlayerMessage.STOP_SERVICE, request);
        }
        this.stopSelf();
        running = false;
    }

    public final void cancelNotificationTask() {
        if (notificationTask != null) {
            notificationTask.cancel();
            notificationTask = null;
        }
    }


//
// --- Events ---
//

    @Override
    public void onDestroy() {
        running = false;
        stopService();
        // Cleanup
        if (notificationTask != null) {
            notificationTask.cancel();
            notificationTask = null;
        }
        if (binder != null) {
            binder.service = null;
            binder = null;
        }
        // Listeners are dropped only after stopService has sent STOP_SERVICE.
        messenger.observers = Dispatcher.EMPTY;
        // Pending prepares are removed before the looper quits.
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
        handlerThread.quit();
        handler = null;
        handlerThread = null;
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);

        if (remoteClient != null) {
            audioManager.unregisterRemoteControlClient(remoteClient);
        }
        super.onDestroy();
    }


    /**
     * Runs under the service lock so it cannot interleave with stop or start requests.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        synchronized (this) {
            preparing = false;
            if (stopRequested) {
                stopRequested = false;
                // A stop arrived during preparation: keep the prepared player for 10 minutes
                // instead of starting it.
                releasePlayer(true);
                return;
            }
            if (player.dataSource == null) {
                // The player has been reset or something went wrong, can't do much here
                releasePlayer(false);
                return;
            }
            // currentTrack changed while preparing, so prepare again with the new URL.
            if (player.dataSource == null || !currentTrack.url.equals(player.dataSource)) {
                preparing = true;
                preparePlayer();
                return;
            }
            startPlayer();
        }
    }


    /**
     * Also called directly by PrepareRunnable and onMessage. Always arms the 10 minute idle error
     * task. When MediaPlayer calls this, returning false makes it call onCompletion, which skips
     * to the next item.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        boolean result = false;
        boolean releasePlayer = false;
        reason = "reset";
        synchronized (this) {
            // Always set preparing to false, this may be one of multiple error events which will be dispatched
            if (preparing)
                preparing = false;
        }
        messenger.dispatch(MediaPlayerMessage.PLAYER_ERROR, extra);
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            case 8800001: { // 8800001: setting the data source or preparing failed
                if (player != null)
                    player.reset();
                result = true;
                break;
            }
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                releasePlayer = true;
                result = true;
                break;
            }
            case (200): {
                // MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
                break;
            }
            default: {
                // Do nothing
            }
        }
        if (releasePlayer)
            releasePlayer(false);
        // stopForeground removes the notification and updateNotification posts it again while a
        // player still exists.
        stopForeground(true);
        updateNotification(false);
        if (idleTimeoutTask != null) {
            idleTimeoutTask.cancel();
            idleTimeoutTask = null;
        }
        timer.schedule(idleTimeoutTask = new IdleErrorTask(this), 600000L); // 10 minutes
        return result;
    }


    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Info events are not acted upon
        return false;
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        skipTrack(true, true, "autoPlayAfterPlaybackFinished");
    }

    /**
     * Without a section (URL playback) the service is released; when no next item exists, playback
     * pauses and the notification is removed.
     */
    final void skipTrack(boolean forward, boolean autoplay, String reason) {
        if (currentTrack != null)
            this.reason = reason;
        if (currentSection != null) {
            FeedItem next = findAdjacentAudioItem(currentSection, currentItem, forward, autoplay);
            if (next != null) {
                playItem(next, currentSection, reason);
            } else {
                pausePlayback("playbackFinished", true);
            }
        } else {
            this.reason = "playbackFinished";
            releasePlayer(false);
        }
    }

    // Looks for the next (or previous) playable audio item in the section; wraps around the list unless autoplaying
    private static FeedItem findAdjacentAudioItem(Section section, FeedItem current, boolean forward, boolean autoplay) {
        boolean wrapAround = !autoplay;
        List<FeedItem> items = section.items;
        FeedItem next = null;
        if (current != null && items != null) {
            int start;
            // start ends at items.size() when current is not in the list; the loop below then
            // never runs and null is returned.
            for (start = 0; start < items.size() && !items.get(start).equals(current); start++) {}
            if (start >= 0) {
                boolean wrapped = false;
                boolean found = false;
                int index = start;
                // Example with 3 items, current at index 2, forward, not autoplay: index wraps to
                // 0, items 0 and 1 are checked, and back at 2 the start item itself is checked
                // before stopping. With autoplay the index passes the end and null is returned.
                while (index >= 0 && index < items.size() && !found) {
                    if (!wrapped && forward && wrapAround && index + 1 == items.size()) {
                        wrapped = true;
                        index = 0;
                    } else if (!wrapped && !forward && wrapAround && index == 0) {
                        index = items.size() - 1;
                        wrapped = true;
                    } else {
                        if (wrapped && index == start) {
                            // Back at the starting item after wrapping around
                            FeedItem startItem = items.get(index);
                            if (startItem.isAudio() && startItem.canAutoplay) {
                                next = startItem;
                            } else if (startItem.inlineItems != null && startItem.inlineItems.size() > 0
                                    && startItem.inlineItems.get(0).isAudio()
                                    && startItem.inlineItems.get(0).canAutoplay) {
                                next = startItem;
                            }
                            break;
                        }
                        index = forward ? index + 1 : index - 1;
                    }
                    if (index < 0 || index >= items.size()) {
                        break;
                    }
                    FeedItem candidate = items.get(index);
                    if (candidate.isAudio() && candidate.canAutoplay) {
                        next = candidate;
                        found = true;
                        continue;
                    }
                    // An item also qualifies when its first inline item is audio, using the outer
                    // item's canAutoplay.
                    if (candidate.inlineItems != null && candidate.inlineItems.size() > 0
                            && candidate.inlineItems.get(0).isAudio() && candidate.canAutoplay) {
                        next = candidate;
                        found = true;
                    }
                }
            }
        }
        return next;
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Focus returned after the player was released: rebuild it from the current item
                // or track.
                if (player == null && currentTrack != null) {
                    if (currentItem != null) {
                        playItem(currentItem, currentSection, "audioFocusGain");
                    } else if (currentTrack != null) {
                        prepareAndPlay(currentTrack);
                    }
                } else if (player != null) {
                    // resume and set max volume
                    player.setVolume(1.0f, 1.0f);
                    // Only playback paused by a focus loss resumes; a pause for any other reason
                    // stays paused.
                    if (!player.isPlaying() && reason != null && reason.equals("audioFocusLost")) {
                        resumePlayback("audioFocusGain");
                    }
                } else {
                    releasePlayer(false);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost for a longer time, stop and remove focus
                reason = "audioFocusLost";
                releasePlayer(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop playback. We don't release the player here because we probably want to resume later on
                if (player.isPlaying())
                    pausePlayback("audioFocusLost", false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducks to 10% volume; focus gain restores full volume.
                if (player.isPlaying()) {
                    // Lost focus for a short time, but we may keep
                    // playing at a lowered volume
                    player.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // One binder is shared by all clients; onDestroy detaches it.
        if (binder == null)
            binder = new ServiceBinder(this);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Tells a newly bound client the current track and player state, which it missed while
     * unbound.
     */
    final void onClientConnected() {
        if (currentTrack != null)
            messenger.dispatch(MediaPlayerMessage.SONG_CHANGED, currentTrack);
        if (player != null)
            messenger.dispatch(MediaPlayerMessage.PLAYERSTATE_CHANGED, player.state);
    }

    public final boolean isActive() {
        // Preparing counts as active, so the notification pause button stops a track that is still
        // loading.
        return (player != null && (player.isPrepared() || preparing));
    }

//
// --- Utils ---
//

    private CurrentSong createTrack(FeedItem item) {
        // Returns null when neither the item nor its first inline item has an audio URL. A missing
        // artist falls back to the posted-by line.
        CurrentSong track = null;
        FeedItem playable = null;
        if (item.audioURL != null) {
            playable = item;
            track = null;
        } else if (item.inlineItems != null && item.inlineItems.size() > 0) {
            if (item.inlineItems.get(0).audioURL != null) {
                playable = item.inlineItems.get(0);
            }
        }

        if (playable != null) {
            String artist = playable.artist;
            if (artist == null || artist.isEmpty()) {
                if (playable.postedBy != null)
                    artist = Format.format(getResources().getString(R.string.posted_by_format), playable.postedBy);
            }
            track = new CurrentSong(playable.getStrippedTitle(), artist, playable.audioURL);
            track.description = playable.description;
            track.albumArt = playable.albumArtImage != null ? playable.albumArtImage.smallURL : null;
        }
        return track;
    }

    /**
     * Sets the current item without playing it; currentTrack becomes null for an item without
     * audio.
     */
    public final void setCurrentItem(FeedItem item, Section section) {
        currentItem = item;
        currentSection = section;
        currentTrack = createTrack(item);
    }

    /**
     * Receives media buttons, including those from the lock screen controls, and becoming-noisy
     * events.
     */
    public static class MusicIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Output is about to switch to the speaker, for example when headphones are unplugged;
            // pause and drop the notification.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (MediaPlayerService.instance != null)
                    MediaPlayerService.instance.pausePlayback("audioBecomingNoisy", true);
            }
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                if (MediaPlayerService.instance != null) {
                    final KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    // Only the key release acts, so each press is handled once.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        switch (keyEvent.getKeyCode()) {
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                MediaPlayerService.instance.resumePlayback("mediaButtonPlay");
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                MediaPlayerService.instance.pausePlayback("mediaButtonPause", true);
                                break;
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                MediaPlayerService.instance.pausePlayback("mediaButtonStop", true);
                                break;
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                MediaPlayerService.instance.skipTrack(true, false, "mediaButtonNext");
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                MediaPlayerService.instance.skipTrack(false, false, "mediaButtonPrevious");
                                break;
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                // Toggle: a started player pauses, a prepared but unstarted one
                                // stops, anything else resumes.
                                if (MediaPlayerService.instance.player != null) {
                                    if (MediaPlayerService.instance.player.state == PlayerState.STARTED) {
                                        MediaPlayerService.instance.pausePlayback(keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK ? "headSetHook" : "mediaButtonPlayPause", false);
                                    } else if (MediaPlayerService.instance.player.state == PlayerState.PREPARED) {
                                        MediaPlayerService.instance.stopPlayback(keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK ? "headSetHook" : "mediaButtonPlayPause");
                                    } else {
                                        MediaPlayerService.instance.resumePlayback(keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK ? "headSetHook" : "mediaButtonPlayPause");
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

}
