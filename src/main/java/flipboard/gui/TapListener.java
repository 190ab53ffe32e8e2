/*
 * Callback with one no-argument method; VideoPlayerView calls it on touches.
 */
package flipboard.gui;

public interface TapListener {
    void onTap();
}
