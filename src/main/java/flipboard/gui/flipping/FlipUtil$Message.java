/*
 * Kinds of flip event that a flip message exposes as its enum.
 */
package flipboard.gui.flipping;

public enum FlipUtil$Message {
    FLIP_STARTED,
    FLIP_FINISHED,
    FLIP_WILL_COMPLETE,
    FLIPS_IDLE,
    FLIP_NEXT_TO_LOAD_MORE,
}
