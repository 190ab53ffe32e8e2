/*
 * Callback interface with one no-argument method, onAction, that returns nothing.
 */
package flipboard.gui;

public interface OnStopListener {
	void onAction();
}
