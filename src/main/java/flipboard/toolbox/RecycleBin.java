/*
 * Pools objects by key in a map of lists used as stacks. put pushes, obtain pops the top, and both
 * methods are synchronized on the bin.
 */
package flipboard.toolbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps objects for reuse, a small stack per key.
 *
 * @param <K> the key the objects are kept under
 */
public class RecycleBin<K> {
    private final Map<K, List<Object>> bins;
    private final int maxPerKey;

    /**
     * @param keys      the number of keys expected
     * @param maxPerKey how many objects are kept under one key; more are dropped
     */
    public RecycleBin(int keys, int maxPerKey) {
        // Math.max keeps the capacity at least 1, since HashMap rejects a negative one.
        this.bins = new HashMap<>(Math.max(keys, 1));
        this.maxPerKey = maxPerKey;
    }

    /**
     * Hands out the object last put under the key, or null when there is none. An object of
     * another class than asked for stays in the bin.
     */
    public synchronized <T> T obtain(K key, Class<T> type) {
        List<Object> bin = bins.get(key);
        if (bin == null || bin.isEmpty()) {
            return null;
        }
        Object obj = bin.get(bin.size() - 1);
        // Only the top is checked: a wrong class there gives null even if a matching object lies
        // below it.
        if (!type.isInstance(obj)) {
            return null;
        }
        bin.remove(bin.size() - 1);
        if (obj instanceof Recyclable) {
            ((Recyclable) obj).onRemoveFromBin(this);
        }
        return type.cast(obj);
    }

    /**
     * Keeps the object under the key unless that key's stack is full.
     */
    public synchronized void put(K key, Object obj) {
        if (obj == null) {
            return;
        }
        List<Object> bin = bins.get(key);
        if (bin == null) {
            bin = new ArrayList<>(maxPerKey);
            bins.put(key, bin);
        }
        // Example with maxPerKey 2: putting a, b, c keeps a and b and drops c; putting a again is
        // skipped because contains finds it by equals. With maxPerKey 0 nothing is kept.
        if (bin.size() < maxPerKey && !bin.contains(obj)) {
            if (obj instanceof Recyclable) {
                ((Recyclable) obj).onAddToBin(this);
            }
            bin.add(obj);
        }
    }
}
