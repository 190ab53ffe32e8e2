/*
 * Callback interface with one no-argument method, called to signal an action.
 */
package flipboard.gui;

public interface ActionListener {
    void onAction();
}
