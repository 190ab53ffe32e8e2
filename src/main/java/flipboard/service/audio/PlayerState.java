/*
 * Seven lifecycle states, from creation through playback and stop to error.
 */
package flipboard.service.audio;

/**
 * The states FLMediaPlayer tracks for the platform player.
 */
public enum PlayerState {
    CREATED,
    EMPTY,
    PREPARED,
    STARTED,
    PAUSED,
    STOPPED,
    ERROR
}
