/*
 * Download callback for the video view's image. It ignores status and start events, and when a
 * bitmap with alpha arrives it posts a BackgroundColorRunnable to the UI thread.
 */
package flipboard.gui.item;

import flipboard.gui.DownloadCallback;
import flipboard.io.CachedBitmap;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.service.FlipboardManager;

final class VideoDownloadObserver implements DownloadCallback {
    final VideoDetailView detailView;

    VideoDownloadObserver(VideoDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public final void onStatusChanged(Download$Status status) {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onFinished(CachedBitmap result) {
        // A null result or an opaque bitmap leaves the background unchanged.
        if (result != null && result.hasAlpha2()) {
            FlipboardManager.sharedInstance.runOnUiThread(new BackgroundColorRunnable(this));
        }
    }
}
