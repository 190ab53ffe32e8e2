/*
 * Keeps seek-bar drags out of the player's watched time: starting a drag adds the time played so
 * far and stops the clock, and ending the drag restarts the clock from now. Moving the thumb
 * itself does nothing here.
 */
package flipboard.gui;

import android.os.SystemClock;
import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final VideoPlayerView owner;

    SeekListener(VideoPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.owner.accumulateWatchTime();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.owner.playStartTime = SystemClock.elapsedRealtime();
    }
}
