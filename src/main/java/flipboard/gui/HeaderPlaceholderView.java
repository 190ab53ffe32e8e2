/*
 * Invisible spacer for the header row of the header grid adapter. It records itself in the owner's
 * headerViews list while attached to a window and removes itself on detach, so only attached
 * placeholders are resized.
 */
package flipboard.gui;

import android.content.Context;
import android.view.View;

final class HeaderPlaceholderView extends View {
	final HeaderGridAdapter owner;

	public HeaderPlaceholderView(HeaderGridAdapter adapter, Context context) {
		super(context);
		owner = adapter;
		setVisibility(INVISIBLE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		owner.headerViews.add(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		owner.headerViews.remove(this);
	}
}
