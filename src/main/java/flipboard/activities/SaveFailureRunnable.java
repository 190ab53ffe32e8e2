/*
 * Runs on the UI thread after a failed magazine save. It cancels the delayed progress show,
 * dismisses the dialog only while the activity is resumed, and shows a failure banner. Unlike
 * SaveSuccessRunnable, it keeps the activity open.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

final class SaveFailureRunnable implements Runnable {
    final SaveMagazineCallback parent;

    SaveFailureRunnable(SaveMagazineCallback SaveMagazineCallback) {
        parent = SaveMagazineCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FlipboardManager.sharedInstance.cancelPost(parent.runnable);
        if (parent.fragment.activity.resumed) {
            parent.progressDialog.dismiss();
        }
        parent.fragment.activity.getMessageBanner().showWithIcon(R.drawable.progress_fail, parent.fragment.activity.getString(R.string.edit_magazine_error_message));
    }
}
