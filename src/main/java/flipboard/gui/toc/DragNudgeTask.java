/*
 * Calls moveDragTile at the current touch point less the grab offset, one pixel up and left, so
 * tile position and drop target are recomputed without a touch event.
 */
package flipboard.gui.toc;

final class DragNudgeTask implements Runnable {

	final TileDragController controller;

	DragNudgeTask(TileDragController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.moveDragTile(controller.touchX - controller.grabOffsetX - 1,
			controller.touchY - controller.grabOffsetY - 1);
	}

}
