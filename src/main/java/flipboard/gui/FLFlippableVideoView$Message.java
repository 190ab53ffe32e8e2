/*
 * Plain constants with no fields; observers compare them or switch on them.
 */
package flipboard.gui;

/**
 * The playback states an FLFlippableVideoView reports through its state observable.
 */
public enum FLFlippableVideoView$Message {
    Preparing,
    Prepared,
    Playing,
    Paused,
    Stopped,
    Completed,
    Error
}
