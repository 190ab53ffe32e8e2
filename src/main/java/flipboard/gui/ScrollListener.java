/*
 * Callback for size changes and for scroll progress given as a float.
 */
package flipboard.gui;

public interface ScrollListener {
	public void onSizeChanged(int width, int height);

	public void onProgress(float progress);
}
