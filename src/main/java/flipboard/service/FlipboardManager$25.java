/*
 * Follows the same pattern as the other remote file listeners. The parsed object replaces
 * popularSearches in one assignment, a null parse throws IOException and keeps the previous
 * searches, and text messages and errors are only logged.
 */
package flipboard.service;

import flipboard.json.JsonMapper;
import flipboard.model.ConfigPopularSearches;

import java.io.IOException;

/**
 * popularSearches.json: the example queries the search screen offers before anything is typed.
 */
final class FlipboardManager$25 implements RemoteFileListener {
    final FlipboardManager manager;

    FlipboardManager$25(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onContentBytes(String watchedName, byte[] buffer, boolean isTemporary) throws IOException {
        ConfigPopularSearches searches = JsonMapper.fromJson(buffer, ConfigPopularSearches.class);
        if (searches == null) {
            throw new IOException("unreadable " + watchedName);
        }
        // Nothing beyond non-null is checked before the swap.
        manager.popularSearches = searches;
    }

    @Override
    public final void onContentString(String message) {
        FlipboardManager.serviceLog.warn("popular searches: %s", message);
    }

    @Override
    public final void onError(String message) {
        FlipboardManager.serviceLog.warn("popular searches failed: %s", message);
    }
}
