/*
 * Callback given playback progress as a whole percentage of the duration.
 */
package flipboard.gui;

public interface ProgressListener {
    void onProgress(int percent);
}
