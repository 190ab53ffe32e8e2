/*
 * Callback reporting that the item at a given index changed, with the new item.
 */
package flipboard.gui;

public interface IndexedItemListener<T> {
	public void onItemChanged(int index, T item);
}
