/*
 * Four message kinds; the first three match names in FLAudioManager$AudioMessage.
 */
package flipboard.service.audio;

/**
 * What MediaPlayerService tells its bound listener (FLAudioManager).
 */
public enum MediaPlayerMessage {
    PLAYERSTATE_CHANGED,
    SONG_CHANGED,
    PLAYER_ERROR,
    STOP_SERVICE
}
