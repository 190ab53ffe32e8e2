/*
 * Posted by ImageToast.showSuccessToast; when run, it shows the activity's message banner with the
 * check icon and the given text.
 */
package flipboard.gui;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;

final class ShowSuccessRunnable implements Runnable {
    final FlipboardActivity activity;
    final String text;

    ShowSuccessRunnable(FlipboardActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        this.activity.getMessageBanner().showWithIcon(R.drawable.progress_check, this.text);
    }
}
