/*
 * Runnable that submits an app-enter usage event. It then marks the network resume as sent and
 * clears the recorded nav_from on the manager.
 */
package flipboard.service;

import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

/**
 * Logs the app coming back to the foreground, naming where it came from: the recorded entry
 * point when there is one, otherwise the activity.
 */
final class FlipboardManager$30 implements Runnable {
    final FlipboardManager manager;
    final String navFrom;

    FlipboardManager$30(FlipboardManager manager, String navFrom) {
        this.manager = manager;
        this.navFrom = navFrom;
    }

    @Override
    public final void run() {
        // lastNavFrom is read before clearLastNavFrom runs, so a recorded entry point is used
        // once. Later runs fall back to the navFrom given at construction.
        UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.app)
                .set(UsageEvent$CommonEventData.nav_from, manager.lastNavFrom != null ? manager.lastNavFrom : navFrom)
                .submit();
        FlipboardManager.markNetworkResumeSent(manager);
        FlipboardManager.clearLastNavFrom(manager);
    }
}
