/*
 * A download observer that waits for an image download to finish. When the download is ready, it
 * puts the file's URI into the prepared intent and posts a runnable that starts the activity for a
 * result. Any status other than ready, pending, loading or scheduled counts as failure: it
 * releases the download and posts the failure banner. Both final outcomes unregister the observer.
 */
package flipboard.util;

import android.content.Intent;
import android.net.Uri;

import flipboard.activities.FlipboardActivity;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.io.DownloadTask;
import flipboard.io.ImageSource;
import flipboard.service.FlipboardManager;

public final class ImageUploadListener extends DownloadTask {
    final FlipboardActivity activity;
    final int requestCode;
    final Intent intent;
    public ImageUploadListener(Intent intent, FlipboardActivity activity, int requestCode) {
        super(100);
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override public final void onMessage(Object target, Object statusObj, Object arg) {
        Download download = (Download) target;
        Download$Status status = (Download$Status)statusObj;
        ImageSource image = (ImageSource)arg;
        switch (status) {
        case Ready:
            // The download is not released here; ImageUploadReadyRunnable releases it after
            // starting the activity.
            download.removeObserver(this);
            intent.setData(Uri.fromFile(image.getFile()));
            FlipboardManager.sharedInstance.runOnUiThread(new ImageUploadReadyRunnable(this, download));
            break;
        case Pending:
        case Loading:
        case Scheduled:
            break;
        default:
            download.removeObserver(this);
            download.release();
            FlipboardManager.sharedInstance.runOnUiThread(new ImageUploadFailedRunnable(this));
            break;
        }
    }
}
