/*
 * Reacts on the UI thread to a failed image download by hiding the progress dialog and showing a
 * banner with a failure icon and the bad-image message.
 */
package flipboard.util;

import flipboard.app.R;

final class ImageUploadFailedRunnable implements Runnable {
    final ImageUploadListener owner;

    ImageUploadFailedRunnable(ImageUploadListener owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.activity.dismissProgressDialog();
        owner.activity.getMessageBanner().showWithIcon(R.drawable.progress_fail, owner.activity.getString(R.string.upload_bad_image));
    }
}
