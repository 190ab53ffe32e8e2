package flipboard.gui;

/**
 * Listener told when loading starts or stops and when visibility changes.
 */
public interface ToggleListener {
    void onLoadingChanged(boolean isLoading);
    void onVisibilityChanged(boolean isVisible);
}
