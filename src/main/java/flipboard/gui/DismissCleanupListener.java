/*
 * Runs whenever its popover closes, by any path, and removes the popover's background-dismiss
 * listener from the app-state helper, so a closed popover gets no more app-state messages.
 */
package flipboard.gui;

import android.widget.PopupWindow;

import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.MessageListener;

final class DismissCleanupListener implements PopupWindow.OnDismissListener {
    final MessageListener listener;
    final FLPopoverWindow popup;

    DismissCleanupListener(FLPopoverWindow popup, MessageListener listener) {
        this.popup = popup;
        this.listener = listener;
    }

    @Override
    public final void onDismiss() {
        AppStateHelper.getInstance().removeListener(this.listener);
    }
}
