/*
 * User listener that a TOC page registers while attached. It takes the changed user from the
 * sender and posts TOCPage$2$1 with that user to the UI thread.
 */
package flipboard.gui.toc;

import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.MessageListener;

final class TOCPage$2 implements MessageListener {
	final TOCPage page;

	TOCPage$2(TOCPage tocPage) {
		this.page = tocPage;
	}

	@Override
	public final void onMessage(Object sender, Object message, Object data) {
		User user = (User) sender;
		FlipboardManager.sharedInstance.runOnUiThread(new TOCPage$2$1(this, user));
	}
}
