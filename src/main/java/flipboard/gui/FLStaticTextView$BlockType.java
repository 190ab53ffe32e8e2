/*
 * Holds TOP_RIGHT, the only block position the text layout checks.
 */
package flipboard.gui;

/**
 * Where the block an FLStaticTextView wraps its text around sits: TOP_RIGHT keeps the first lines
 * to the left of it.
 */
public enum FLStaticTextView$BlockType {
    TOP_RIGHT
}
