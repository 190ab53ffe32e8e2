/*
 * Tiles that take drag states, may accept drops, and build drag views.
 */
package flipboard.gui.toc;

import android.view.View;

public interface DraggableTile {

	void setDragState(DynamicGridLayout$State state, boolean animate);

	boolean isDropTarget();

	View createDragView(boolean showPlaceholder);

}
