/*
 * Backs item activity with a DiskCache in the "activity" folder of the app's cache directory,
 * storing each CommentaryResult$Item as JSON under its item id. Fetched results come in through
 * save, and loadCached answers from disk. requestedIds is shared with the fetch callback, so both
 * paths clear an id once its answer is delivered.
 */
package flipboard.service;

import android.content.Context;

import flipboard.model.CommentaryResult;
import flipboard.model.CommentaryResult$Item;
import flipboard.serialization.CacheSerializer;
import flipboard.toolbox.cache.CacheStore;
import flipboard.toolbox.cache.DiskCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Keeps the last social activity fetched for each item id on disk, so it can be shown while the
 * network may not be used. requestedIds holds the ids whose activity is being fetched.
 */
public final class ActivityCache {
    /**
     * Keyed by item id; the shown code uses only the keys and removes an id when a cached or
     * fetched answer is delivered.
     */
    final ConcurrentMap<String, String> requestedIds = new ConcurrentHashMap<>();
    private final CacheStore store;

    public ActivityCache(Context context) {
        store = new DiskCache(new File(context.getCacheDir(), "activity"), new CacheSerializer());
    }

    /**
     * Answers with the stored activity of the ids; ids with nothing stored are left out of the
     * result.
     */
    final void loadCached(List<String> ids, CommentaryCallback callback) {
        CommentaryResult result = new CommentaryResult();
        result.items = new ArrayList<>();
        for (String id : ids) {
            // Each id is looked up under its own key, e.g. ids [a, b] with only a stored give a
            // result with one item.
            CommentaryResult$Item item = store.get(id, CommentaryResult$Item.class);
            if (item != null) {
                result.items.add(item);
            }
            // Every id is released, whether or not anything was found for it.
            requestedIds.remove(id);
        }
        // The callback always gets a success, with an empty item list when nothing is stored.
        callback.notifySuccess(result);
    }

    final void save(List<CommentaryResult$Item> items) {
        for (CommentaryResult$Item item : items) {
            // Items without an id are skipped, since the id is the cache key.
            if (item != null && item.id != null) {
                store.put(item.id, item);
            }
        }
    }
}
