/*
 * Runnable that asks the given view, which must implement DraggableTile, for a drag view with its
 * placeholder shown, adds that view to the layout, then clears the target layout's disappearing
 * children.
 */
package flipboard.gui.toc;

import android.view.View;

final class AddDragViewTask implements Runnable {

	final TileDragController controller;

	final DynamicGridLayout layout;

	final View view;

	final DynamicGridLayout targetLayout;

	AddDragViewTask(TileDragController controller, DynamicGridLayout layout, View view, DynamicGridLayout targetLayout) {
		this.controller = controller;
		this.layout = layout;
		this.view = view;
		this.targetLayout = targetLayout;
	}

	@Override
	public void run() {
		DynamicGridLayout dynamicGridLayout = this.layout;
		View dragView = ((DraggableTile) view).createDragView(true);
		// Index 0 makes the drag view the first child, so it is drawn beneath every later sibling.
		dynamicGridLayout.addView(dragView, 0);
		targetLayout.clearDisappearingChildren();
	}

}
