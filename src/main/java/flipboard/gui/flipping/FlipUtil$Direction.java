/*
 * The two ways a flip turns: toward the next or previous page.
 */
package flipboard.gui.flipping;

public enum FlipUtil$Direction {
    NEXT,
    PREVIOUS
}
