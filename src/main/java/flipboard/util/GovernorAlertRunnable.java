/*
 * Shows, on the UI thread, a dialog with a governor alert from first launch. The title is the
 * launch-failed string and the body is the item's alert message. It has an OK button and a neutral
 * More button handled by GovernorAlertCallback.
 */
package flipboard.util;

import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.model.FeedItem;

final class GovernorAlertRunnable implements Runnable {
    final FirstLaunchHandler owner;
    final FeedItem item;

    GovernorAlertRunnable(FirstLaunchHandler owner, FeedItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void run() {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setTitleRes(R.string.first_launch_failed_title);
        dialog.message = item.alertMessage;
        dialog.setPositiveTextRes(R.string.ok_button);
        dialog.setNeutralTextRes(R.string.more_button);
        dialog.callback = new GovernorAlertCallback(this);
        // The "governor" tag identifies this fragment in the activity's fragment manager.
        dialog.show(owner.activity.getSupportFragmentManager(), "governor");
    }
}
