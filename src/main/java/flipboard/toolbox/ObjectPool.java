/*
 * Adds two more names for put, with its rules: nulls, duplicates and objects beyond the per-key
 * limit are not kept.
 */
package flipboard.toolbox;

/**
 * A RecycleBin under the names its view and author pools use.
 */
public class ObjectPool<K> extends RecycleBin<K> {
    public ObjectPool(int keys, int maxPerKey) {
        super(keys, maxPerKey);
    }

    public void recycle(K key, Object obj) {
        put(key, obj);
    }

    public void release(K key, Object obj) {
        put(key, obj);
    }
}
