/*
 * Contract for building a view for an item at a position and reporting the position's view type.
 */
package flipboard.gui;

import android.view.View;
import android.view.ViewGroup;

public interface ItemViewAdapter<T> {
	View getView(T item, int position, View view, ViewGroup group);

	int getItemType(int position);
}
