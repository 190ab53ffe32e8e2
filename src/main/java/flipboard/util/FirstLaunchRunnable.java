/*
 * Completes first launch on the UI thread. It dismisses the building dialog, clears the
 * first-launch state, swaps to the launch activity and tells section listeners that TOC sections
 * were created. If the TOC builder is no longer building, it resets its first-launch flag, calls
 * the handler's onComplete and submits an activated usage event.
 */
package flipboard.util;

import android.content.Intent;

import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.service.DialogHelper;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$SectionsAndAccountMessage;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

final class FirstLaunchRunnable implements Runnable {
    final FirstLaunchHandler owner;
    final FlipboardManager manager;

    FirstLaunchRunnable(FirstLaunchHandler owner, FlipboardManager manager) {
        this.owner = owner;
        this.manager = manager;
    }

    public final void run() {
        DialogHelper.dismissFragment(owner.activity, TocBuilder.buildingDialogTag);

        manager.clearFirstLaunch();
        final Intent intent = LaunchActivity.getLaunchIntent(owner.activity);

        if (FlipboardApplication.instance.tablet) {
            // On tablets the launch activity receives page 1 as an extra.
            intent.putExtra("page", 1);
        }

        // Next, close this activity and start the launch activity.
        owner.activity.finish();
        // finish() only schedules the activity to close, so it can still start the next activity
        // afterwards.
        owner.activity.startActivity(intent);

        manager.sectionsAndAccountListeners.notifyObservers(FlipboardManager$SectionsAndAccountMessage.TOC_SECTIONS_CREATED, manager.currentUser.sections);

        if (!TocBuilder.building) {
            TocBuilder.resetFirstLaunch();
            owner.onComplete();

            // first launch completed, record it
            UsageEvent.create(UsageEvent$EventAction.activated, UsageEvent$EventCategory.firstlaunch).submit();
        }
    }
}
