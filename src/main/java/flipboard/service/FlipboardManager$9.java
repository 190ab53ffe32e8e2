/*
 * Runnable that shows the generic error toast on the manager's foreground activity, and does
 * nothing when there is none.
 */
package flipboard.service;

import flipboard.app.R;
import flipboard.gui.ImageToast;

/**
 * Tells the user in front that a file could not be loaded.
 */
final class FlipboardManager$9 implements Runnable {
    final FlipboardManager manager;

    FlipboardManager$9(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // The activity is needed both for the toast and to resolve the string resource, so with
        // none in front the message is dropped.
        if (manager.foregroundActivity != null) {
            ImageToast.showErrorToast(manager.foregroundActivity,
                    manager.foregroundActivity.getString(R.string.generic_social_error_message_generic));
        }
    }
}
