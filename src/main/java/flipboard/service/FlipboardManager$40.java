/*
 * BroadcastReceiver that calls reload on every RemoteFileWatcher in the manager's fileCacheEntries
 * when it receives an intent.
 */
package flipboard.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The locale changed: the static files, which are kept per language and locale, are loaded again.
 */
final class FlipboardManager$40 extends BroadcastReceiver {
    final FlipboardManager manager;

    FlipboardManager$40(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Holding the map's lock while iterating keeps other code synchronized on it from adding
        // or removing watchers mid-loop, which could otherwise throw
        // ConcurrentModificationException.
        synchronized (manager.fileCacheEntries) {
            for (RemoteFileWatcher watcher : manager.fileCacheEntries.values()) {
                watcher.reload();
            }
        }
    }
}
