/*
 * Notified by TileDragController after a drop saves a page's new tile order.
 */
package flipboard.gui.toc;

public interface OrderChangeListener {

	void onOrderChanged();

}
