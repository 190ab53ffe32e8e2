/*
 * Audio message listener that maps each message to an audio state, then pushes that state and the
 * audio manager's current item to every page in the flip view. A player state change maps PREPARED
 * to buffering, STARTED to playing and anything else to not playing. A song change means
 * buffering, while an error or an unreachable service means not playing. Becoming active or
 * inactive switches the activity's volume stream and refreshes the scrubber on the UI thread.
 */
package flipboard.gui.section;

import android.content.Context;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.ImageToast;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.io.NetworkManager;
import flipboard.service.audio.FLAudioManager$AudioMessage;
import flipboard.service.audio.FLAudioManager$AudioState;
import flipboard.service.audio.PlayerState;
import flipboard.toolbox.MessageListener;

public final class SectionFragment$50 implements MessageListener {
    final SectionFragment fragment;

    public SectionFragment$50(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void onMessage(Object source, Object messageObject, Object extra) {
        FLAudioManager$AudioMessage message = (FLAudioManager$AudioMessage) messageObject;
        Context context = this.fragment.getActivity();
        // This is the default for messages that set no state, so inactive and unhandled messages
        // still push not playing to the pages.
        FLAudioManager$AudioState state = FLAudioManager$AudioState.NOT_PLAYING;
        switch (message) {
            case PLAYERSTATE_CHANGED:
                switch ((PlayerState) extra) {
                    case PREPARED:
                        state = FLAudioManager$AudioState.BUFFERING;
                        break;
                    case STARTED:
                        state = FLAudioManager$AudioState.PLAYING;
                        break;
                    default:
                        state = FLAudioManager$AudioState.NOT_PLAYING;
                        break;
                }
                break;
            case SONG_CHANGED:
                state = FLAudioManager$AudioState.BUFFERING;
                break;
            case PLAYER_ERROR:
                // Errors are toasted only while a FlipboardActivity is resumed, with a
                // check-connection message when offline and an unable-to-play message otherwise.
                if (context instanceof FlipboardActivity) {
                    FlipboardActivity activity = (FlipboardActivity) context;
                    if (activity.resumed) {
                        if (!NetworkManager.instance.isOnline()) {
                            ImageToast.showErrorToast(activity, context.getString(R.string.audio_error_message_check_internet_connection));
                        } else {
                            ImageToast.showErrorToast(activity, context.getString(R.string.audio_error_title_unable_to_play_item));
                        }
                    }
                }
                state = FLAudioManager$AudioState.NOT_PLAYING;
                break;
            case MEDIAPLAYERSERVICE_UNREACHABLE:
                state = FLAudioManager$AudioState.NOT_PLAYING;
                break;
            // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys control media. The state
            // stays not playing unless the service is playing.
            case AUDIO_BECAME_ACTIVE:
                ((FlipboardActivity) context).setVolumeControlStream(3);
                if (this.fragment.audioManager.isPlayingInService()) {
                    state = FLAudioManager$AudioState.BUFFERING;
                }

                this.fragment.flipboardManager.runOnUiThread(new SectionFragment$50$1(this));
                break;
            // Integer.MIN_VALUE is AudioManager.USE_DEFAULT_STREAM_TYPE, which returns the volume
            // keys to the default stream.
            case AUDIO_BECAME_INACTIVE:
                ((FlipboardActivity) context).setVolumeControlStream(Integer.MIN_VALUE);
                this.fragment.flipboardManager.runOnUiThread(new SectionFragment$50$2(this));
                break;
            default:
                break;
        }

        // A null flip view means there are no pages to update, but the earlier side effects still
        // happen.
        if (this.fragment.flipView != null) {
            for (FlippingContainer flippableView : this.fragment.flipView.getFlippableViews()) {
                SectionPage child = (SectionPage) flippableView.getChild();
                if (child != null) {
                    child.updateAudioViews(state, this.fragment.audioManager.getCurrentItem());
                }
            }
        }
    }
}
