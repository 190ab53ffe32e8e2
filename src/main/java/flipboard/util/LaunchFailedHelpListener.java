/*
 * Button listener for the launch-failed dialog. It opens help from the first-launch activity with
 * a null argument, whichever button was pressed.
 */
package flipboard.util;

import android.app.Activity;
import android.content.DialogInterface;

final class LaunchFailedHelpListener implements DialogInterface.OnClickListener {
    final LaunchFailedRunnable parent;
    LaunchFailedHelpListener(LaunchFailedRunnable parent) {
        this.parent = parent;
    }

    public final void onClick(DialogInterface dialog, int which) {
        HelpshiftHelper.openHelp((Activity) parent.owner.activity, (String) null);
    }
}
