/*
 * Carries a connection flag onto the UI thread and hands it to the owning page's no-internet view
 * update.
 */
package flipboard.gui.toc;

final class TOCPage$1$1 implements Runnable {
	final TOCPage$1 listener;
	final Boolean connected;

	TOCPage$1$1(TOCPage$1 paramTOCPage$1, Boolean paramBoolean) {
		this.listener = paramTOCPage$1;
		this.connected = paramBoolean;
	}

	@Override
	public final void run() {
		this.listener.page.updateNoInternetView(this.connected.booleanValue());
	}
}
