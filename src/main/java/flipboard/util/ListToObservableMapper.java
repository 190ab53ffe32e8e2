/*
 * Flattens a list into an Observable that emits each element in list order and then completes; an
 * empty list just completes.
 */
package flipboard.util;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public final class ListToObservableMapper<T> implements Func1<List<T>, Observable<T>> {
    @Override
    public Observable<T> call(List<T> list) {
        return Observable.from((List<? extends T>) list);
    }
}
