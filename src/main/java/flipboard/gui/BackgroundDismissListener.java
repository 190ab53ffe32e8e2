/*
 * Closes its popover as soon as the app-state helper reports the BACKGROUNDED message;
 * FLPopoverWindow.show registers it, and DismissCleanupListener removes it when the window closes.
 */
package flipboard.gui;

import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.AppStateHelper$Message;
import flipboard.toolbox.MessageListener;

final class BackgroundDismissListener implements MessageListener {
    final FLPopoverWindow popup;

    BackgroundDismissListener(FLPopoverWindow popup) {
        this.popup = popup;
    }

    @Override
    public final void onMessage(Object sender, Object message, Object param) {
        if (((AppStateHelper$Message) message) == AppStateHelper$Message.BACKGROUNDED) {
            this.popup.dismiss();
        }
    }
}
