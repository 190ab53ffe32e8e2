/*
 * A null parse throws IOException and keeps the strings already loaded. Otherwise the whole object
 * is replaced, so keys missing from the new file are gone. isTemporary is not looked at.
 */
package flipboard.service;

import flipboard.json.JsonMapper;
import flipboard.model.FLObject;

import java.io.IOException;

/**
 * dynamicStrings.json: the texts getDynamicString looks up by key.
 */
final class FlipboardManager$24 implements RemoteFileListener {
    final FlipboardManager manager;

    FlipboardManager$24(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onContentBytes(String watchedName, byte[] buffer, boolean isTemporary) throws IOException {
        FLObject strings = JsonMapper.fromJson(buffer, FLObject.class);
        if (strings == null) {
            throw new IOException("unreadable " + watchedName);
        }
        // Replaced in one assignment, so a lookup sees either the old strings or the new ones,
        // never a mix.
        manager.dynamicStrings = strings;
    }

    @Override
    public final void onContentString(String message) {
        FlipboardManager.serviceLog.warn("dynamic strings: %s", message);
    }

    @Override
    public final void onError(String message) {
        FlipboardManager.serviceLog.warn("dynamic strings failed: %s", message);
    }
}
