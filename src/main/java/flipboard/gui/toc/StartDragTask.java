/*
 * Puts the controller into dragging. It shows the shadow tile and hides the real one. It then sets
 * the moving tile to dragging and every other draggable tile on all pages to editing, and records
 * the dragging state.
 */
package flipboard.gui.toc;

import android.view.View;

final class StartDragTask implements Runnable {

	final TileDragController controller;

	final View view;

	StartDragTask(TileDragController controller, View view) {
		this.controller = controller;
		this.view = view;
	}

	@Override
	public void run() {
		controller.shadowTile.setVisibility(View.VISIBLE);
		view.setVisibility(View.INVISIBLE);
		controller.updateTileStates(DynamicGridLayout$State.dragging, DynamicGridLayout$State.editing);
		// The shadow tile belongs to the container rather than to a page, so updateTileStates
		// never reaches it and it needs its own state change.
		if (controller.shadowTile instanceof DraggableTile) {
			((DraggableTile) controller.shadowTile).setDragState(DynamicGridLayout$State.dragging, true);
		}
		controller.dragState = DynamicGridLayout$State.dragging;
	}

}
