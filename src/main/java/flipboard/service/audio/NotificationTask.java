/*
 * Timer task that refreshes the audio notification and the lock-screen remote control for the
 * current track. It first reads the player, preparing and stopRequested fields under the service
 * lock to decide whether audio counts as playing, then posts a foreground notification built from
 * that flag. When a player exists, it lazily creates and registers a RemoteControlClient, then
 * pushes play state, transport buttons, artist, title and artwork to it.
 */
package flipboard.service.audio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;

import flipboard.notifications.AudioNotification;

import java.util.TimerTask;

final class NotificationTask extends TimerTask {

    final MediaPlayerService service;
    final boolean showTicker;

    NotificationTask(MediaPlayerService mediaPlayerService) {
        service = mediaPlayerService;
        showTicker = false;
    }

    @Override
    public final void run() {
        boolean playing = false;
        synchronized (service) {
            if (service.player == null)
                return;
            // Counts as playing while a prepare is pending and no stop was asked, or once the
            // player is STARTED or PREPARED; e.g. preparing with stopRequested set and state
            // PAUSED gives false.
            playing = ((service.preparing && !service.stopRequested) || (service.player.state == PlayerState.STARTED || service.player.state == PlayerState.PREPARED));
        }
        AudioNotification notification = new AudioNotification(showTicker, service.currentTrack, playing);
        Context context = service.getBaseContext();
        // Reusing the notification id means each run replaces the previous notification.
        service.startForeground(notification.id, notification.getNotification(context));

        // Update the remote control's current metadata and state on the lock screen
        CurrentSong song = service.currentTrack;
        if (service.player != null) {
            // The client is stored on the service, so later runs reuse it and register it only
            // once.
            if (service.remoteClient == null) {
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(service.mediaButtonReceiver);
                service.remoteClient = new RemoteControlClient(PendingIntent.getBroadcast(service, 0, mediaButtonIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                service.audioManager.registerRemoteControlClient(service.remoteClient);
            }
            // Set the appropriate state
            int playState = RemoteControlClient.PLAYSTATE_PLAYING;
            // PAUSED and STOPPED both report paused; every other state reports playing.
            switch(service.player.state) {
                case PAUSED:
                    playState = RemoteControlClient.PLAYSTATE_PAUSED;
                    break;
                case STOPPED:
                    playState = RemoteControlClient.PLAYSTATE_PAUSED;
                    break;
                default:
                    break;
            }
            service.remoteClient.setPlaybackState(playState);
            service.remoteClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
            // Update the internal values
            service.remoteClient.editMetadata(true).putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.artist).putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.title).putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, notification.smallArtwork).apply();
        }
    }
}
