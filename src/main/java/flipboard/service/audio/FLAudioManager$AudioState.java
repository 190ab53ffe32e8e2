/*
 * Three playback states, from not playing through buffering to playing.
 */
package flipboard.service.audio;

/**
 * The playback state audio views show.
 */
public enum FLAudioManager$AudioState {
    NOT_PLAYING,
    BUFFERING,
    PLAYING
}
