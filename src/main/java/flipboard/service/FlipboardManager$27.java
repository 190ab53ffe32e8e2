/*
 * Answers one request for the API client id of the given variant from the watched apiClients.json
 * file. On content bytes it parses the JSON into an FLObject, removes itself from the file's
 * watcher, stores the variant's entry in the manager's apiClientId and reports success or failure.
 * A string message or an error also removes it and reports failure.
 */
package flipboard.service;

import flipboard.json.JsonMapper;
import flipboard.model.FLObject;

import java.io.IOException;

/**
 * apiClients.json: takes the client id of this app's variant ("briefing" or "fdl"), then tells
 * the caller once and stops listening.
 */
final class FlipboardManager$27 implements RemoteFileListener {
    final FlipboardManager manager;
    final String variant;
    final ResultCallback2<FLObject> callback;

    FlipboardManager$27(FlipboardManager manager, String variant, ResultCallback2<FLObject> callback) {
        this.manager = manager;
        this.variant = variant;
        this.callback = callback;
    }

    @Override
    public final void onContentBytes(String watchedName, byte[] buffer, boolean isTemporary) throws IOException {
        FLObject clients = JsonMapper.fromJson(buffer, FLObject.class);
        // A null parse result becomes an IOException naming the file, and the listener is not
        // removed on that path, so it stays attached to the watcher.
        if (clients == null) {
            throw new IOException("unreadable " + watchedName);
        }
        stopListening(watchedName);
        // apiClientId is overwritten even when the variant has no entry, so a missing key leaves
        // it null and takes the failure branch.
        manager.apiClientId = clients.getString(variant);
        if (manager.apiClientId != null) {
            callback.notifySuccess(clients);
        } else {
            callback.notifyFailure("no api client for " + variant);
        }
    }

    @Override
    public final void onContentString(String message) {
        // These callbacks carry no file name, so the fixed name must match the key the watcher is
        // stored under in fileCacheEntries for the removal to find it.
        stopListening("apiClients.json");
        callback.notifyFailure(message);
    }

    @Override
    public final void onError(String message) {
        stopListening("apiClients.json");
        callback.notifyFailure(message);
    }

    private void stopListening(String watchedName) {
        // With no watcher under that name there is nothing to remove; the caller still notifies
        // the callback.
        RemoteFileWatcher watcher = manager.fileCacheEntries.get(watchedName);
        if (watcher != null) {
            watcher.removeListener(this);
        }
    }
}
