/*
 * Relays audio manager messages to one flipmag view. Player state changes become bridge calls that
 * carry the track URL fixed at construction, and player errors become an error toast.
 * FlipmagWebViewClient creates one listener per view and registers it as an observer on that
 * view's audio manager.
 */
package flipboard.gui.item;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.ImageToast;
import flipboard.io.NetworkManager;
import flipboard.service.audio.FLAudioManager$AudioMessage;
import flipboard.service.audio.PlayerState;
import flipboard.toolbox.MessageListener;

final class FlipmagAudioListener implements MessageListener {
    final FlipmagWebViewClient owner;
    /**
     * This URL is reported with every state change, and it stays the URL of the request that
     * created this listener.
     */
    final String audioUrl;

    FlipmagAudioListener(FlipmagWebViewClient owner, String audioUrl) {
        this.owner = owner;
        this.audioUrl = audioUrl;
    }

    @Override
    public final void onMessage(Object obj, Object msg, Object param) {
        // The msg argument is cast to FLAudioManager$AudioMessage, and for state changes param is
        // cast to PlayerState, so other object types throw ClassCastException.
        switch ((FLAudioManager$AudioMessage) msg) {
            case PLAYERSTATE_CHANGED:
                switch ((PlayerState) param) {
                    // PREPARED is reported as buffering having started. Player states not listed
                    // in this switch are ignored.
                    case PREPARED:
                        owner.flipmagView.magazineBridge.audioBufferingDidStart(audioUrl);
                        break;
                    case STARTED:
                        owner.flipmagView.magazineBridge.audioPlaybackDidStart(audioUrl);
                        break;
                    case PAUSED:
                        owner.flipmagView.magazineBridge.audioPlaybackDidPause(audioUrl);
                        break;
                    case STOPPED:
                        owner.flipmagView.magazineBridge.audioPlaybackDidFinish(audioUrl);
                        break;
                }
                break;
            case PLAYER_ERROR:
                // A toast needs a FlipboardActivity and is shown only while that activity is
                // resumed, so errors raised while it is in the background are dropped.
                if (owner.flipmagView.getContext() instanceof FlipboardActivity) {
                    FlipboardActivity activity = (FlipboardActivity) owner.flipmagView.getContext();
                    if (activity.resumed) {
                        // Offline, the message asks the user to check the connection; online, it
                        // says the item cannot be played.
                        if (!NetworkManager.instance.isOnline()) {
                            ImageToast.showErrorToast(activity, owner.flipmagView.getContext().getString(R.string.audio_error_message_check_internet_connection));
                        } else {
                            ImageToast.showErrorToast(activity, owner.flipmagView.getContext().getString(R.string.audio_error_title_unable_to_play_item));
                        }
                    }
                }
                break;
        }
    }
}
