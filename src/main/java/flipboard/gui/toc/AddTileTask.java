/*
 * Runnable that adds the view to one layout, then clears the target layout's disappearing children
 * so views still animating out of it stop being drawn.
 */
package flipboard.gui.toc;

import android.view.View;

final class AddTileTask implements Runnable {

	final TileDragController controller;

	final DynamicGridLayout layout;

	final View view;

	final DynamicGridLayout targetLayout;

	AddTileTask(TileDragController controller, DynamicGridLayout layout, View view, DynamicGridLayout targetLayout) {
		this.controller = controller;
		this.layout = layout;
		this.view = view;
		this.targetLayout = targetLayout;
	}

	@Override
	public void run() {
		layout.addView(view);
		targetLayout.clearDisappearingChildren();
	}

}
