package flipboard.util;

import java.util.List;

import rx.a_2;

/**
 * Turns a list into a stream that emits each element in order.
 */
public final class ListToObservableMapper<T> implements rx.a.f<List<T>, a_2<T>> {
    @Override
    public a_2<T> call(List<T> list) {
        return a_2.a((List<? extends T>) list);
    }
}
