package flipboard.gui.toc;

import android.view.View;

import flipboard.gui.toc.DynamicGridLayout.State;

/**
 * A tile that can take part in grid drag and drop.
 */
public interface DraggableTile {

	void setDragState(State state, boolean animate);

	boolean isDropTarget();

	View createDragView(boolean showPlaceholder);

}
