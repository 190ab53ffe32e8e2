/*
 * Forwards the video dialog's dismissal to VideoChromeClient.onHideCustomView, so closing the
 * dialog releases the custom view the same way the page's hide request does.
 */
package flipboard.gui.item;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ForwardingDialogCallbacks;

final class VideoDismissListener extends ForwardingDialogCallbacks {
    final VideoChromeClient owner;
    
    VideoDismissListener(VideoChromeClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogFragment dialog) {
        owner.onHideCustomView();
    }
}
