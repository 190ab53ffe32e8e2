package flipboard.toolbox.rx;

import java.util.Map;

import rx.functions.Func1;

/**
 * 提供一个 memoize 缓存的的构建, 是一个内存中的缓存.
 *
 */
public final class Memoize {

    /**
     * 对任意的一个函数方法,提供了一种保存的手段,用一对一的Map 的形式来存储参数与结果.
     * @param func 一个 rx 的函数式参数,这里是把一个 func<T1,T2> : t1 => t2 ,把一个 func
     * 进行一种转换.
     * @param <T1>
     * @param <T2>
     * @return 包装后的函数, 没有做并发处理(没有 synchronized).
     */
    public static <T1, T2> Func1<T1, T2> memoize(final Func1<T1, T2> func) {
        return new Func1<T1, T2>() {

            //具体的缓存内容.
            Map<T1, T2> cache = new android.support.v4.util.ArrayMap<T1, T2>();

            //方法的具体实现.
            @Override
            public final T2 call(T1 mappedId) {
                //结果为 null 时会重新计算
                T2 v = cache.get(mappedId);
                // Null results are not cached in effect, so a function returning null is called
                // again on each lookup.
                if (v == null) {
                    v = func.call(mappedId);
                    // Entries are never evicted; the map grows with every distinct argument.
                    cache.put(mappedId, v);
                }
                return v;
            }
        };
    }
}
