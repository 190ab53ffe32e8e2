/*
 * Posted by ImageToast.showInfoToast; when run, it shows the activity's message banner with the
 * given text and icon id 0.
 */
package flipboard.gui;

import flipboard.activities.FlipboardActivity;

final class ShowInfoRunnable implements Runnable {
    final FlipboardActivity activity;
    final String text;

    ShowInfoRunnable(FlipboardActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        this.activity.getMessageBanner().showWithIcon(0, this.text);
    }
}
