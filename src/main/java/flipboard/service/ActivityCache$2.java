/*
 * Wraps a CommentaryCallback for one network fetch of activity. On success it stores the returned
 * items in the owning ActivityCache. On either outcome it removes the fetched ids from
 * requestedIds before passing the result to the original callback.
 */
package flipboard.service;

import flipboard.model.CommentaryResult;

import java.util.List;

/**
 * Stores fetched activity in the cache and releases the requested ids before passing the result
 * on.
 */
final class ActivityCache$2 implements CommentaryCallback {
    final ActivityCache cache;
    final List<String> ids;
    final CommentaryCallback callback;

    ActivityCache$2(ActivityCache cache, List<String> ids, CommentaryCallback callback) {
        this.cache = cache;
        this.ids = ids;
        this.callback = callback;
    }

    @Override
    public final void notifySuccess(CommentaryResult result) {
        // A null result or item list is still passed on, just not cached.
        if (result != null && result.items != null) {
            cache.save(result.items);
        }
        // The ids are released before the callback runs, so a fetch the callback starts for the
        // same ids no longer finds them marked as pending.
        release();
        callback.notifySuccess(result);
    }

    @Override
    public final void notifyFailure(String message) {
        release();
        callback.notifyFailure(message);
    }

    private void release() {
        for (String id : ids) {
            cache.requestedIds.remove(id);
        }
    }
}
