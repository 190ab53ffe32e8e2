/*
 * Dialog callback for the saving-progress dialog: pressing its negative button detaches the given
 * save callback from its download, so that download's later status messages no longer reach it.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.io.Download;
import flipboard.io.DownloadTask;

final class DismissDownloadListener extends ForwardingDialogCallbacks {
    final Download download;
    final DownloadTask callback;

    DismissDownloadListener(Download download, DownloadTask downloadCallback) {
        this.download = download;
        this.callback = downloadCallback;
    }

    @Override
    public final void onNegative(DialogFragment dialog) {
        // Only this observer is removed; the download itself is not cancelled by this call.
        download.removeObserver(callback);
    }
}
