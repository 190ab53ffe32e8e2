/*
 * BroadcastReceiver that runs the remote-file update check for any received intent except
 * ACTION_SCREEN_OFF, and only while AppStateHelper reports the app in the foreground.
 */
package flipboard.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import flipboard.toolbox.AppStateHelper;

/**
 * While the screen was locked the network counted as paused; once it is on again with the app in
 * front, the update checks skipped meanwhile are made.
 */
final class FlipboardManager$41 extends BroadcastReceiver {
    final FlipboardManager manager;

    FlipboardManager$41(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The action test comes first, so a screen-off broadcast never queries AppStateHelper.
        if (!Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && AppStateHelper.getInstance().isForeground()) {
            FlipboardManager.checkRemoteFilesForUpdate(manager);
        }
    }
}
