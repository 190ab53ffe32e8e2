/*
 * Keeps one static app-state listener and detaches it from AppStateHelper on request.
 */
package flipboard.notifications;

import android.app.Activity;

import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.AppStateHelper$Message;
import flipboard.toolbox.MessageListener;

public final class ComebackNotificationManager {
	private static MessageListener<AppStateHelper, AppStateHelper$Message, Activity> stateListener;

	/**
	 * Does nothing when no listener is stored; after removal the field still holds the listener.
	 */
	public static void unregister() {
		if (stateListener != null) {
			AppStateHelper.getInstance().removeListener(stateListener);
		}
	}
}
