/*
 * Runs on the UI thread once the download is ready: launches the owner's intent for a result with
 * its request code, then releases the download.
 */
package flipboard.util;

import flipboard.io.Download;

final class ImageUploadReadyRunnable implements Runnable {
    final ImageUploadListener owner;
    final Download download;
    ImageUploadReadyRunnable(ImageUploadListener owner, Download download) {
        this.owner = owner;
        this.download = download;
    }

    public final void run() {
        owner.activity.startActivityForResult(owner.intent, owner.requestCode);
        download.release();
    }
}
