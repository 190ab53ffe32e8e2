/*
 * Dialog callbacks for the update prompt, built around one UsageEvent. The positive button marks
 * the event successful and opens the configured download URL with an ACTION_VIEW intent. Dismissal
 * submits the event, and when the running version needs an update it broadcasts quit and finishes
 * the activity.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import flipboard.app.FlipboardApplication;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;

/**
 * The update dialog: the update button opens the download page. When the dialog goes, its usage
 * event is sent, and a required update closes the app.
 */
final class FlipboardManager$32 extends ForwardingDialogCallbacks {
    final FlipboardManager manager;
    final Activity activity;
    final UsageEvent usageEvent;

    FlipboardManager$32(FlipboardManager manager, Activity activity, UsageEvent usageEvent) {
        this.manager = manager;
        this.activity = activity;
        this.usageEvent = usageEvent;
    }

    @Override
    public final void onPositive(DialogFragment dialog) {
        usageEvent.set(UsageEvent$CommonEventData.success, Integer.valueOf(1));
        String url = manager.getConfigSetting().AppDownloadURL;
        // With no AppDownloadURL in the config, the button only records success.
        if (url != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public final void onDismiss(DialogFragment dialog) {
        // The event is submitted once, on dismissal, however the dialog closes.
        usageEvent.submit();
        // The installed version name is parsed and passed to isUpdateRequired, and only a required
        // update quits the app.
        if (manager.isUpdateRequired(FlipboardManager.parseVersion(FlipboardApplication.getVersionName()))) {
            manager.broadcastQuit();
            activity.finish();
        }
    }
}
