/*
 * Callback contract for reacting when keyed items are added or removed and when a range of
 * positions moves.
 */
package flipboard.gui;

public interface AdapterListener {
	public void onItemAdded(Object key);

	public void onItemRemoved(Object key);

	public void onRangeMoved(int positionStart, int positionEnd);
}
