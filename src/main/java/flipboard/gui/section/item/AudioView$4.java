/*
 * Applies one playback state to an AudioView's play overlay and busy spinner. AudioView.updateView
 * builds it and hands it to FlipboardManager.post. The constructor captures the view, the item the
 * state belongs to and the state. run first checks, by id, that the item is the one the view
 * shows. For that item it switches the overlay icon, shows or hides the spinner and records the
 * state in audioView.audioState, which the overlay's click handler reads later; for any other item
 * it resets the view to not playing.
 */
package flipboard.gui.section.item;

import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.model.FeedItem;
import flipboard.service.audio.FLAudioManager$AudioState;
import flipboard.util.ColorUtil;

public final class AudioView$4 implements Runnable {
    final AudioView audioView;
    final FeedItem item;
    final FLAudioManager$AudioState state;

    public AudioView$4(AudioView view, FeedItem feedItem, FLAudioManager$AudioState audioState) {
        audioView = view;
        item = feedItem;
        state = audioState;
    }

    @Override
    public void run() {
        // A null item or null id counts as a mismatch, so the view is reset instead of adopting a
        // state meant for another card.
        if(item == null || item.id == null || !item.id.equals(audioView.item.id))
        {
            // The play icon is only set when the view was in another state; if it is already
            // NOT_PLAYING, whatever icon bindSection or onMessage chose is left alone.
            if(audioView.audioState != FLAudioManager$AudioState.NOT_PLAYING)
                audioView.playOverlay.setImageResource(R.drawable.audio_play_button_inverted);
            if(audioView.busyView != null)
                audioView.busyView.setVisibility(View.INVISIBLE);
            audioView.audioState = FLAudioManager$AudioState.NOT_PLAYING;
        } else
        {
            switch(state)
            {
            case BUFFERING:
                // The spinner is created on the first BUFFERING state and then kept in
                // audioView.busyView, so later states only hide it; that is why the other branches
                // null-check it.
                if(audioView.busyView == null)
                {
                    audioView.busyView = new FLBusyView(audioView.getContext());
                    audioView.busyView.getIndeterminateDrawable().setColorFilter(ColorUtil.getColorFilter(-1));
                    int spinnerSize = audioView.getResources().getDimensionPixelSize(R.dimen.audio_spinner_size);
                    audioView.centerContainer.addView(audioView.busyView, new FrameLayout.LayoutParams(spinnerSize, spinnerSize, 17));
                }
                audioView.busyView.setVisibility(View.VISIBLE);
                // The empty button image sits under the spinner while buffering, so no play or
                // pause glyph shows through it.
                audioView.playOverlay.setImageResource(R.drawable.audio_empty_button_inverted);
                audioView.audioState = FLAudioManager$AudioState.BUFFERING;
                break;

            case PLAYING:
                if(audioView.busyView != null)
                    audioView.busyView.setVisibility(View.INVISIBLE);
                audioView.playOverlay.setImageResource(R.drawable.audio_pause_button_inverted);
                audioView.audioState = FLAudioManager$AudioState.PLAYING;
                break;

            case NOT_PLAYING:
                if(audioView.audioState != FLAudioManager$AudioState.NOT_PLAYING)
                    audioView.playOverlay.setImageResource(R.drawable.audio_play_button_inverted);
                if(audioView.busyView != null)
                    audioView.busyView.setVisibility(View.INVISIBLE);
                audioView.audioState = FLAudioManager$AudioState.NOT_PLAYING;
                break;

            // Any other state changes nothing, including audioState.
            default:
                break;
            }
        }
    }
}
