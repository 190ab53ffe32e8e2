/*
 * Network listener that a TOC page registers while attached. It treats the message as the
 * connection flag, logs it, and posts TOCPage$1$1 so the view change runs on the UI thread.
 */
package flipboard.gui.toc;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.MessageListener;

final class TOCPage$1 implements MessageListener {
	final TOCPage page;

	TOCPage$1(TOCPage tocPage) {
		this.page = tocPage;
	}

	@Override
	public final void onMessage(Object sender, Object message, Object data) {
		Boolean connected = (Boolean) message;
		TOCPage.tileLog.info("Notify connection on TOC page, connected: %s", connected);
		FlipboardManager.sharedInstance.runOnUiThread(new TOCPage$1$1(this, connected));
	}
}
