/*
 * Contract through which a reorderable grid gets item count, views, positions and membership from
 * its owner, and reports moves and removals.
 */
package flipboard.gui;

import android.view.View;
import android.view.ViewGroup;

public interface DynamicAdapterDelegate {

	void onItemMoved(int toPosition, Object item, int fromPosition, Object item1);

	void removeItem(Object key);

	int getCount();

	View getItemView(int position, Object key, View view, ViewGroup group);

	boolean containsItem(Object key);

	int getItemPosition(Object key);
}
