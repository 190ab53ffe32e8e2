/*
 * Shared Func1 predicates for Rx filter calls; NOT_NULL passes every non-null element and drops
 * nulls.
 */
package flipboard.toolbox.rx;

import rx.functions.Func1;

/**
 * 提供一些观察者中常用的判断函数.
 *
 */
public final class Predicates {


    /**
     * 判断元素是不是 null 的操作. 检查的内容是  element != null.
     */
    public static final Func1<? super Object, Boolean> NOT_NULL = new Func1<Object, Boolean>() {
        @Override
        public final Boolean call(final Object element) {
            // Holds no state, so the single static instance serves every caller.
            return element != null;
        }
    };
}
