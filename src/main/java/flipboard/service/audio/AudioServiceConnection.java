/*
 * Connects Android's binding callbacks to FLAudioManager. When the bind completes, it takes the
 * MediaPlayerService out of the binder and subscribes the manager to the service's messenger. It
 * then replays any request the manager queued while unbound and announces that audio became
 * active. When the link is lost, it clears the manager's service reference and announces that
 * audio became inactive. All state lives in the shared FLAudioManager fields, which this class
 * reads and writes directly.
 */
package flipboard.service.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import flipboard.util.Log;

final class AudioServiceConnection implements ServiceConnection {
    final FLAudioManager audioManager;

    AudioServiceConnection(FLAudioManager fLAudioManager) {
        this.audioManager = fLAudioManager;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log log = FLAudioManager.log;
        // Set before the replay below because play, skipForward and skipBackward test
        // isServiceBound. Without this reference they would queue the request again and rebind
        // instead of acting on the service.
        this.audioManager.mediaPlayerService = ((ServiceBinder) iBinder).service;
        MediaPlayerService mediaPlayerService = this.audioManager.mediaPlayerService;
        FLAudioManager fLAudioManager = this.audioManager;
        // Registers the manager so the service's MediaPlayerMessage events reach
        // FLAudioManager.onMessage and are sent on as audio messages.
        mediaPlayerService.messenger.addObserver(fLAudioManager);
        if (mediaPlayerService.messenger.observers.length > 1) {
            Log.main.error("MediaPlayerService has more than 1 observers, this should not happen");
        }
        this.audioManager.mediaPlayerService.onClientConnected();
        if (this.audioManager.pendingRequest != null) {
            // A request from an item with no action only restores that item and section, without
            // starting playback.
            if (this.audioManager.pendingRequest.action == null && this.audioManager.pendingRequest.fromItem) {
                this.audioManager.mediaPlayerService.setCurrentItem(this.audioManager.pendingRequest.item, this.audioManager.pendingRequest.section);
            } else if (this.audioManager.pendingRequest.action != null) {
                if (this.audioManager.pendingRequest.action != "play") {
                    // A next or previous request is replayed only when it came from an item. The
                    // item is selected first so the skip moves relative to it, and any action
                    // other than "next" skips backward.
                    if (this.audioManager.pendingRequest.fromItem) {
                        this.audioManager.mediaPlayerService.setCurrentItem(this.audioManager.pendingRequest.item, this.audioManager.pendingRequest.section);
                        if (this.audioManager.pendingRequest.action == "next") {
                            this.audioManager.skipForward();
                        } else {
                            this.audioManager.skipBackward();
                        }
                    }
                } else {
                    if (this.audioManager.pendingRequest.fromItem) {
                        this.audioManager.play(this.audioManager.pendingRequest.item, this.audioManager.pendingRequest.section, this.audioManager.pendingRequest.reason);
                    } else {
                        this.audioManager.playUrl(this.audioManager.pendingRequest.url, this.audioManager.pendingRequest.title, this.audioManager.pendingRequest.albumArtUrl, this.audioManager.pendingRequest.reason);
                    }
                }
            }
            // Cleared after the replay so a later bind does not repeat it.
            this.audioManager.pendingRequest = null;
        } else if (this.audioManager.getCurrentSong() == null) {
            Log.main.error("bound to MediaPlayerService but no song loaded and no song to play");
            this.audioManager.mediaPlayerService.stopService(this.audioManager.serviceIntent);
        }
        this.audioManager.notifyObservers(FLAudioManager$AudioMessage.AUDIO_BECAME_ACTIVE, null);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        Log log = FLAudioManager.log;
        // Nulling the reference makes isServiceBound false, so controls queue requests or report
        // the service unreachable until a new bind completes.
        this.audioManager.mediaPlayerService = null;
        this.audioManager.notifyObservers(FLAudioManager$AudioMessage.AUDIO_BECAME_INACTIVE, null);
    }
}
