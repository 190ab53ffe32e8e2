/*
 * Builds, on the UI thread, the dialog saying first launch failed and to try again later, and has
 * the activity show it. OK only dismisses, since it has no listener. The neutral Help button opens
 * help through LaunchFailedHelpListener.
 */
package flipboard.util;

import flipboard.app.R;
import flipboard.gui.dialog.DialogBuilder;

final class LaunchFailedRunnable implements Runnable {
    final FirstLaunchHandler owner;

    LaunchFailedRunnable(FirstLaunchHandler owner) {
        this.owner = owner;
    }

    public final void run() {
            DialogBuilder builder = new DialogBuilder(owner.activity)
                    .setTitle(R.string.first_launch_failed_title)
                    .setTitle(R.string.first_launch_failed_title)
                    .setContent(R.string.please_try_again_later)
                    .setPositiveButton(R.string.ok_button, null);

            builder.setNeutralButton(R.string.help_button, new LaunchFailedHelpListener(this));
            owner.activity.showDialogBuilder(builder);
    }
}
