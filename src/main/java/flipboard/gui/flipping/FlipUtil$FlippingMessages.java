/*
 * Two constants only, passed as the message value to listeners.
 */
package flipboard.gui.flipping;

/**
 * Messages FlipUtil broadcasts to its listeners: a flip started, or all flips went idle.
 */
public enum FlipUtil$FlippingMessages {
    flipStarted,
    flipsIdle
}
