/*
 * One-method callback; implementers get no arguments and return nothing from onAction.
 */
package flipboard.gui;

/**
 * Called when the user taps or focuses the commentary field.
 */
public interface CommentaryActionListener {
    void onAction();
}
