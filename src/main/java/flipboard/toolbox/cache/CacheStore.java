/*
 * Keyed value storage where get receives a reflective Type, so generic values such as lists can be
 * read back; implementers supply only put, get and remove.
 */
package flipboard.toolbox.cache;

import java.lang.reflect.Type;

/**
 * A store of values by key; read and write are the same as get and put.
 */
public interface CacheStore {
    void put(String key, Object object);

    <T> T get(String key, Type type);

    void remove(String key);

    default <T> T read(String key, Type type) {
        return get(key, type);
    }

    default void write(String key, Object object) {
        put(key, object);
    }
}
