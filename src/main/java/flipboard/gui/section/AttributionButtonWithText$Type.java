/*
 * Four lowercase constants; name() returns like, comment, share or flip.
 */
package flipboard.gui.section;

/**
 * The action an attribution button stands for, which picks its icon.
 */
public enum AttributionButtonWithText$Type {
    like, comment, share, flip
}
