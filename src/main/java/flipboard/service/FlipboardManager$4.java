/*
 * CommentaryCallback that wraps a caller's callback, which may be null. On success it posts to the
 * UI thread, where applyCommentary spreads the result over the given items map with the fetch time
 * and then forwards the result. A failure is only forwarded.
 */
package flipboard.service;

import flipboard.model.CommentaryResult;

import java.util.Map;

/**
 * Hands fetched commentary to the items and sections it belongs to, stamped with the time of the
 * fetch, then passes the result on.
 */
class FlipboardManager$4 implements CommentaryCallback {
    final FlipboardManager manager;
    final CommentaryCallback callback;
    final Map<String, Object> items;
    final long fetchTime;

    FlipboardManager$4(FlipboardManager manager, CommentaryCallback callback, Map<String, Object> items, long fetchTime) {
        this.manager = manager;
        this.callback = callback;
        this.items = items;
        this.fetchTime = fetchTime;
    }

    @Override
    public final void notifySuccess(final CommentaryResult result) {
        // the items' observers touch views, so the commentary reaches them on the main thread
        manager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Applying before forwarding means the caller's callback sees items that already
                // carry the new commentary.
                FlipboardManager.applyCommentary(result, items, fetchTime);
                if (callback != null) {
                    callback.notifySuccess(result);
                }
            }
        });
    }

    @Override
    public final void notifyFailure(String message) {
        // Failures do not go through the UI thread, so the caller's notifyFailure runs on
        // whichever thread reported the failure.
        if (callback != null) {
            callback.notifyFailure(message);
        }
    }
}
