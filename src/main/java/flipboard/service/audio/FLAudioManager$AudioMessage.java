/*
 * The first three constants share their names with MediaPlayerMessage; the other three have no
 * counterpart there.
 */
package flipboard.service.audio;

/**
 * What FLAudioManager tells its observers: the service's messages passed on, and the binding's
 * changes.
 */
public enum FLAudioManager$AudioMessage {
    SONG_CHANGED,
    PLAYER_ERROR,
    PLAYERSTATE_CHANGED,
    AUDIO_BECAME_ACTIVE,
    AUDIO_BECAME_INACTIVE,
    MEDIAPLAYERSERVICE_UNREACHABLE
}
