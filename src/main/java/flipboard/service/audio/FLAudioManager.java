/*
 * Gives the rest of the app one object for audio playback and passes the playback service's events
 * on to its own observers. Every control first checks whether a MediaPlayerService reference is
 * held. If not, the play and skip calls store a PlayRequest in pendingRequest and call
 * connectService, and AudioServiceConnection replays that request once the bind completes; queries
 * return zero, null or false instead. Events from the service arrive through onMessage and are
 * re-sent as FLAudioManager$AudioMessage values, while a STOP_SERVICE event queues its request and
 * unbinds. The constructor stores itself in the static instance field.
 */
package flipboard.service.audio;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.Dispatcher;
import flipboard.toolbox.MessageListener;
import flipboard.util.Log;

public final class FLAudioManager extends Dispatcher<FLAudioManager, FLAudioManager$AudioMessage, Object> implements MessageListener {
    /**
     * Overwritten by each constructor call, so it refers to the most recently built manager.
     */
    public static FLAudioManager instance;
    private Context context;

    /**
     * Non-null exactly while bound. AudioServiceConnection sets it on connect, it is cleared on
     * disconnect, and isServiceBound is just this null test.
     */
    public MediaPlayerService mediaPlayerService;
    private ServiceConnection serviceConnection;
    Intent serviceIntent;

    public static Log log = Log.getLog("audio");

    /**
     * Holds at most one request waiting for the bind. A new play or playUrl while unbound replaces
     * it, and the connection clears it after replaying.
     */
    public PlayRequest pendingRequest;

    @Override
    public final void onMessage(Object audioService, Object msg, Object message) {
        // Each service message maps to the audio message of the same name and is passed on with
        // its payload; messages not listed are ignored.
        switch ((MediaPlayerMessage) msg) {
            case SONG_CHANGED:
                notifyObservers(FLAudioManager$AudioMessage.SONG_CHANGED, message);
                return;
            case PLAYER_ERROR:
                notifyObservers(FLAudioManager$AudioMessage.PLAYER_ERROR, message);
                return;
            case PLAYERSTATE_CHANGED:
                notifyObservers(FLAudioManager$AudioMessage.PLAYERSTATE_CHANGED, (PlayerState) message);
                return;
            case STOP_SERVICE:
                // keep the request so it can be replayed once reconnected, then unbind from the service
                this.pendingRequest = (PlayRequest) message;
                disconnectService();
                return;
            default:
                return;
        }
    }

    public FLAudioManager(Context c) {
        this.context = c;
        this.serviceIntent = new Intent(c, MediaPlayerService.class);
        instance = this;
    }

    public final void play(FeedItem item, Section section, String usageFrom) {
        // Unbound calls skip the audio check here. The replay in AudioServiceConnection calls this
        // method again once bound, and the check runs then.
        if (isServiceBound()) {
            if (isAudioItem(item)) {
                this.mediaPlayerService.playItem(item, section, usageFrom);
                return;
            }
            Log.main.warn("Can't play this item, it's not an audio item: %s", item);
            return;
        }
        this.pendingRequest = new PlayRequest(item, section, usageFrom);
        this.pendingRequest.action = "play";
        connectService(false);
    }

    public final void playUrl(String playerURL, String playerTitle, String playerAlbumCover, String usageFrom) {
        if (isServiceBound()) {
            if (this.mediaPlayerService == null) {
                Log.main.error("No mediaPlayerService available, we can't play");
                return;
            }
            this.mediaPlayerService.playTrack(playerURL, playerTitle, playerAlbumCover);
            return;
        }
        this.pendingRequest = new PlayRequest(playerURL, playerTitle, playerAlbumCover, usageFrom);
        this.pendingRequest.action = "play";
        connectService(false);
    }

    public final int getCurrentPosition() {
        // Returns 0 when unbound (after notifying MEDIAPLAYERSERVICE_UNREACHABLE) or when the
        // service has no player yet.
        return (ensureServiceBound() && this.mediaPlayerService.player != null) ? this.mediaPlayerService.player.getCurrentPosition() : 0;
    }

    public final int getDuration() {
        return (ensureServiceBound() && this.mediaPlayerService.player != null) ? this.mediaPlayerService.player.getDuration() : 0;
    }

    /**
     * Pauses playback; reason says where the pause came from.
     */
    public final void playSongById(String reason) {
        if (ensureServiceBound()) {
            this.mediaPlayerService.pausePlayback(reason, true);
        }
    }

    /**
     * Stops playback; reason says where the stop came from.
     */
    public final void removeSongById(String reason) {
        if (ensureServiceBound()) {
            this.mediaPlayerService.stopPlayback(reason);
        }
    }

    /**
     * Resumes the current song, as the audio player's play button does.
     */
    public final void play() {
        if (ensureServiceBound()) {
            this.mediaPlayerService.resumePlayback("playFromAudioPlayer");
        }
    }

    /**
     * Pauses, as the audio player's pause button does.
     */
    public final void pause() {
        playSongById("pauseFromAudioPlayer");
    }

    /**
     * Called once the app has stayed in the background long enough to pause the network: unbinds
     * unless playing, so an idle service can stop itself.
     */
    public final void onBackgrounded() {
        if (!isPlaying()) {
            disconnectService();
        }
    }

    public final void connectService(boolean playItemImmediately) {
        Boolean.valueOf(playItemImmediately);
        if (this.serviceConnection == null) {
            this.serviceConnection = new AudioServiceConnection(this);
        }
        // With playItemImmediately true the manager only reattaches to a service that is already
        // running and never starts one, so nothing is bound if the service is stopped.
        if (playItemImmediately) {
            if (MediaPlayerService.running) {
                this.context.bindService(this.serviceIntent, this.serviceConnection, 1);
            }
            return;
        }
        // The service is also started when not running, so it keeps going after a later unbind
        // instead of living only as long as this binding.
        this.context.bindService(this.serviceIntent, this.serviceConnection, 1);
        if (!MediaPlayerService.running) {
            this.context.startService(this.serviceIntent);
        }
    }

    public final void disconnectService() {
        // Does nothing when unbound, so a second call has no effect.
        if (isServiceBound()) {
            // The observer is removed before unbinding so no further service messages reach
            // onMessage.
            this.mediaPlayerService.messenger.removeObserver(this);
            this.context.unbindService(this.serviceConnection);
            // Dropped so the next connectService builds a fresh AudioServiceConnection.
            this.serviceConnection = null;
            this.mediaPlayerService = null;
            // Sent here because Android calls onServiceDisconnected only when the link is lost
            // unexpectedly, not after unbindService.
            notifyObservers(FLAudioManager$AudioMessage.AUDIO_BECAME_INACTIVE, null);
        }
    }

    public final boolean isPlaying() {
        if (isServiceBound()) {
            if (this.mediaPlayerService.player != null) {
                // Reads the wrapper's tracked state rather than asking the native player. Only
                // STARTED counts, so PAUSED or PREPARED give false.
                if (this.mediaPlayerService.player.state == PlayerState.STARTED) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final boolean isPlayingInService() {
        return isServiceBound() && this.mediaPlayerService.isActive();
    }

    public final FeedItem getCurrentItem() {
        return isServiceBound() ? this.mediaPlayerService.currentItem : null;
    }

    public final Section getCurrentSection() {
        return isServiceBound() ? this.mediaPlayerService.currentSection : null;
    }

    public final CurrentSong getCurrentSong() {
        return isServiceBound() ? this.mediaPlayerService.currentTrack : null;
    }

    public final boolean hasCurrentSong() {
        return isServiceBound() && getCurrentSong() != null;
    }

    public final void skipForward() {
        // There are three cases. If bound, it skips at once. If unbound with no queued request, it
        // does nothing. If unbound with a queued request, it marks the request "next" and binds;
        // the connection then selects the item and calls this method again, now bound.
        if (isServiceBound() || this.pendingRequest == null) {
            if (isServiceBound()) {
                this.mediaPlayerService.skipTrack(true, false, "inAppSkipForwardButton");
            }
            return;
        }
        this.pendingRequest.action = "next";
        connectService(false);
    }

    public final void skipBackward() {
        // Follows the same three cases as skipForward, with the queued request marked "previous".
        if (!isServiceBound() && this.pendingRequest != null) {
            this.pendingRequest.action = "previous";
            connectService(false);
        } else if (isServiceBound()) {
            this.mediaPlayerService.skipTrack(false, false, "inAppSkipBackButton");
        }
    }

    public final boolean isServiceBound() {
        return this.mediaPlayerService != null;
    }

    /**
     * Unlike isServiceBound, a false result also tells observers the service is unreachable. The
     * position and duration queries and the pause, stop and resume controls use this; the play,
     * skip and getter methods do not.
     */
    public final boolean ensureServiceBound() {
        if (isServiceBound()) {
            return true;
        }
        notifyObservers(FLAudioManager$AudioMessage.MEDIAPLAYERSERVICE_UNREACHABLE, null);
        return false;
    }

    public static boolean isAudioItem(FeedItem feedItem) {
        // The item must be non-null. It counts as audio when it is itself audio or when its first
        // inline item is; for example, a non-audio item whose inline list starts with an audio
        // item returns true.
        return feedItem.isAudio() || ((feedItem.inlineItems != null && feedItem.inlineItems.size() > 0) && feedItem.inlineItems.get(0).isAudio());
    }
}
