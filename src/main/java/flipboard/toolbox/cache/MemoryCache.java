/*
 * Two-level cache: reads check an in-memory LRU first and fall back to the wrapped cache. Writes
 * and removals update memory at once and reach the wrapped cache later, on an AsyncTask background
 * thread.
 */
package flipboard.toolbox.cache;

import android.os.AsyncTask;
import android.util.LruCache;

import java.lang.reflect.Type;

/**
 * 在内存 LruCache 之上包装另一个 Cache, 写入和删除在后台同步到被包装的 Cache.
 */
public final class MemoryCache implements Cache {
    //被包装的缓存, 用这个来保存真正的数据
    final Cache diskCache;
    //内存中保存的对象, 最优先从这里取,其次在从被包装的缓存中取,是cache 缓存的要点
    private final LruCache<String, Object> memory;

    public MemoryCache(final Cache diskCache) {
        this.diskCache = diskCache;
        // Android's LruCache counts each entry as size 1 by default, so at most 10 objects stay in
        // memory and the least recently used one is evicted first.
        this.memory = new LruCache<String, Object>(10);
    }

    @Override
    public final void put(final String key, final Object object) {
        memory.put(key, object);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected final Void doInBackground(Void[] objects) {
                diskCache.put(key, object);
                return null;
            }
        }.execute();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T get(final String key, final Type type) {
        //先从缓存中取
        Object object = memory.get(key);
        //如果获取不到,就从被包装的缓存中取
        if (object == null) {
            object = diskCache.get(key, type);
        }
        //获取到,就保存到内存中
        if (object != null) {
            // A hit from the wrapped cache is kept in memory, so the next get for that key skips
            // the wrapped cache.
            memory.put(key, object);
        }
        //返回获取到的数据,这里可以是一个null
        return (T)object;
    }

    @Override
    public final void remove(final String key) {
        memory.remove(key);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected final Void doInBackground(Void[] objects) {
                diskCache.remove(key);
                return null;
            }
        }.execute();
    }

}
