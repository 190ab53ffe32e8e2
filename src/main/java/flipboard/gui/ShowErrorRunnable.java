/*
 * Posted by ImageToast.showErrorToast; when run, it shows the activity's message banner with the
 * failure icon and the given text.
 */
package flipboard.gui;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;

final class ShowErrorRunnable implements Runnable {
    final FlipboardActivity activity;
    final String text;

    ShowErrorRunnable(FlipboardActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        this.activity.getMessageBanner().showWithIcon(R.drawable.progress_fail, this.text);
    }
}
