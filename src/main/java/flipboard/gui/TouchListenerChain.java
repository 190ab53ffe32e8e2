/*
 * Touch listener that offers each gesture to a list of listeners in order and gives it to the
 * first one that handles it. Each other listener then gets a cancel event, and until the next
 * ACTION_DOWN only the chosen listener sees events.
 */
package flipboard.gui;

import android.view.MotionEvent;
import android.view.View;

public final class TouchListenerChain implements View.OnTouchListener {
	private View.OnTouchListener[] listeners;
	private View.OnTouchListener activeListener;

	public TouchListenerChain(View.OnTouchListener... listeners) {
		this.listeners = listeners;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// A new down event clears the previous owner so the gesture is offered again from the
		// first listener.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activeListener = null;
		}
		if (activeListener == null) {
			for (View.OnTouchListener l : listeners) {
				// The first listener to return true claims the gesture; listeners after it do not
				// see this event.
				if (l.onTouch(view, event)) {
					activeListener = l;
					// Sends a copy marked ACTION_CANCEL to every other listener so any that began
					// tracking this gesture can stop, then recycles the copy.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					for (View.OnTouchListener l2 : listeners) {
						if (l2 != activeListener) {
							l2.onTouch(view, cancel);
						}
					}
					cancel.recycle();
					break;
				}
			}
		} else {
			// Once claimed, events go only to the owner, and its return value is ignored.
			activeListener.onTouch(view, event);
		}
		// Reports the event as handled exactly when some listener owns the gesture.
		return activeListener != null;
	}
}
