/*
 * Holds a listener and a changed User, so that updateAccount on the listener's page can be called
 * later, when this runs.
 */
package flipboard.gui.toc;

import flipboard.service.User;

/**
 * Shows the changed user in the page's account header.
 */
final class TOCPage$2$1 implements Runnable {
	final TOCPage$2 listener;
	final User user;

	TOCPage$2$1(TOCPage$2 listener, User user) {
		this.listener = listener;
		this.user = user;
	}

	@Override
	public final void run() {
		this.listener.page.updateAccount(this.user);
	}
}
