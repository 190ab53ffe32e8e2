/*
 * Prepares the service's player for the current track: it resets the player and selects the music
 * stream. Under the service lock, a pending stop clears both flags and skips loading. Otherwise it
 * sets the track URL as source and starts an asynchronous prepare.
 */
package flipboard.service.audio;

import android.media.AudioManager;

import flipboard.util.Log;

final class PrepareRunnable implements Runnable {

    final MediaPlayerService service;

    PrepareRunnable(MediaPlayerService mediaPlayerService) {
        this.service = mediaPlayerService;
    }

    @Override
    public final void run() {
        service.player.resetPlayer(false);
        service.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        String track = service.currentTrack.url;
        synchronized (service) {
            if (service.stopRequested) {
                service.stopRequested = false;
                service.preparing = false;
                return;
            }
        }
        try {
            service.player.setDataSource(track);
            service.player.prepareAsync();
        } catch (Exception x) {
            Log.mainLog.error("%-E", x);
            // Load failures go through the service's normal error path, with a fixed code marking
            // them.
            service.onError(service.player, 8800001, 0);
        }
    }
}
