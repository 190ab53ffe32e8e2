/*
 * One callback for when the tuning menu is finished.
 */
package flipboard.gui;

/**
 * Told when the home feed tuning menu is done, after one of its actions, so it can be closed.
 */
public interface HomeFeedTuningMenuListener {
    void onMenuDismissed();
}
