/*
 * Media player callbacks for VideoActivity, layered on a link-opening chrome client.
 */
package flipboard.activities;

import android.media.MediaPlayer;

import flipboard.gui.LinkOpeningChromeClient;

final class VideoPlayerListener extends LinkOpeningChromeClient implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    final VideoActivity owner;

    VideoPlayerListener(VideoActivity harness) {
        owner = harness;
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion; onInfo returns false, leaving info events unhandled.
     */
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        return true;
    }
}
