/*
 * Runs on the UI thread after a successful save. It records the edited magazine on the current
 * user and, if the activity exists, cancels the delayed progress, dismisses the dialog when
 * resumed, shows a done banner and finishes.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

final class SaveSuccessRunnable implements Runnable {
    final SaveMagazineCallback parent;

    SaveSuccessRunnable(SaveMagazineCallback SaveMagazineCallback) {
        parent = SaveMagazineCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // This runs even without an activity, so the user's copy stays current after the screen is
        // gone.
        parent.fragment.flipboardManager.currentUser.updateMagazine(parent.fragment.magazine);
        if (parent.fragment.activity != null) {
            FlipboardManager.sharedInstance.cancelPost(parent.runnable);
            if (parent.fragment.activity.resumed) {
                parent.progressDialog.dismiss();
            }
            parent.fragment.activity.getMessageBanner().showWithIcon(R.drawable.progress_check, parent.fragment.activity.getString(R.string.done_button));
            parent.fragment.activity.finish();
        }
    }
}
