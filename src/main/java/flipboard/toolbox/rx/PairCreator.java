/*
 * Raw Func2 that packs its two arguments, in order, into a support-library Pair of plain Objects.
 */
package flipboard.toolbox.rx;

import android.support.v4.util.Pair;

import rx.functions.Func2;

/**
 * 把两个值组合成一个 Pair.
 *
 */
public final class PairCreator<T, TT> implements Func2 {

    /**
     * 根据传入的两个参数,返回这两个参数的 pair 的形式.
     */
    @Override
    public final Object call(Object t, Object t2) {
        // The first argument becomes first and the second becomes second; null values are stored
        // as given.
        return new Pair<Object, Object>(t, t2);
    }
}
