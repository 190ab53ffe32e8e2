/*
 * Callback with one method taking an active flag and an int state.
 */
package flipboard.gui;

public interface ScrollStateListener {
    void onStateChanged(boolean active, int state);
}
