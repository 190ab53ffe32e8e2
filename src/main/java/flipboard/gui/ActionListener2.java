package flipboard.gui;

/**
 * Called when the user taps or focuses the commentary field.
 */
public interface ActionListener2 {
    void onAction();
}
