/*
 * Only the OK button is handled here; every other dialog event is left to
 * ForwardingDialogCallbacks.
 */
package flipboard.service;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.ForwardingDialogCallbacks;

/**
 * The "session expired" dialog: OK opens the sign-in screen of the service again.
 */
final class FlipboardManager$15 extends ForwardingDialogCallbacks {
    final FlipboardManager manager;
    final String service;
    final FlipboardActivity activity;

    FlipboardManager$15(FlipboardManager manager, String service, FlipboardActivity activity) {
        this.manager = manager;
        this.service = service;
        this.activity = activity;
    }

    @Override
    public final void onPositive(DialogFragment dialog) {
        Intent intent = new Intent(activity, ServiceLoginActivity.class);
        // The service id picks which sign-in screen to show. The second extra records where the
        // sign-in came from, with the fixed value usageSocialLoginOriginRelogin.
        intent.putExtra("service", service);
        intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginRelogin");
        activity.startActivity(intent);
    }
}
