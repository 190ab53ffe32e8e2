/*
 * On the UI thread, closes the "saving_image" progress dialog if the activity is resumed, then
 * shows a success banner with a check icon.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.app.R;

/**
 * Dismisses the saving dialog and shows a success message.
 */
final class SaveSuccessRunnable implements Runnable {
    final SaveImageCallback saveCallback;

    SaveSuccessRunnable(SaveImageCallback saveCallback) {
        this.saveCallback = saveCallback;
    }

    @Override
    public final void run() {
        if (saveCallback.activity.resumed) {
            DialogFragment f = (DialogFragment) saveCallback.activity.getSupportFragmentManager().findFragmentByTag("saving_image");
            if (f != null) {
                f.dismiss();
            }
        }

        // Only the dismissal is guarded by the resumed check; the banner is shown either way.
        saveCallback.activity.getMessageBanner().showWithIcon(R.drawable.progress_check, saveCallback.activity.getString(R.string.save_image_success));
    }
}
