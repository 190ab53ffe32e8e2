/*
 * Only FOREGROUNDED and BACKGROUNDED are acted on; every other message is ignored. The calls run
 * on whatever thread AppStateHelper delivers its messages on. Both branches cast the activity to
 * FlipboardActivity, so the reported activity must be one, or a ClassCastException follows.
 */
package flipboard.service;

import android.app.Activity;

import flipboard.activities.FlipboardActivity;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.AppStateHelper$Message;
import flipboard.toolbox.MessageListener;

/**
 * Follows the app between foreground and background; the activity is the one that started or
 * stopped last.
 */
final class FlipboardManager$2 implements MessageListener<AppStateHelper, AppStateHelper$Message, Activity> {
    final FlipboardManager manager;

    FlipboardManager$2(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onMessage(AppStateHelper helper, AppStateHelper$Message message, Activity activity) {
        switch (message) {
            case FOREGROUNDED:
                FlipboardManager.onAppResumedFromBackground(manager, (FlipboardActivity) activity);
                break;
            case BACKGROUNDED:
                FlipboardManager.enterBackground(manager, (FlipboardActivity) activity);
                break;
            default:
                break;
        }
    }
}
