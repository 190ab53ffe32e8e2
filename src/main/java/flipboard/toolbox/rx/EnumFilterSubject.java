package flipboard.toolbox.rx;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 对具体的 Observable 的数据类型的过滤的一个具体操作.
 *
 * @param <T> 基础对象.
 * @param <M> Enum 类对象.
 */
public final class EnumFilterSubject<T extends EnumHolder, M extends Enum> {
    //rx 对一个事件的表示方式.

    public final Subject<T, T> subject;

    public EnumFilterSubject() {
        // Serialized so onNext may be called from several threads without breaking the Subject's
        // ordering rules.
        this.subject = new SerializedSubject<T, T>(PublishSubject.<T>create());
    }

    public final void onNext(T adapterItem) {
        subject.onNext(adapterItem);
    }

    public final void post(T event) {
        onNext(event);
    }

    @SafeVarargs
    public final Observable<T> observe(M... values) {
        return filterByEnum(values);
    }

    /**
     * 对具体 Observable 方式的一个过滤.传入一个 可变长M 的对象(Enum),然后再对这个具体的 rx 数据体进行过滤.
     *
     * 具体的过滤方式,这里对 Enum 形式是不是一致的做了判断.
     *
     * @param values
     * @return
     */
    @SafeVarargs
    public final Observable<T> filterByEnum(final M... values) {
        // Each call builds a new filtered view of the same subject.
        return subject.onBackpressureBuffer().filter(new Func1<T, Boolean>() {
            @Override
            public Boolean call(T tHolder) {
                //取出元素的 Enum 值, 与传入的任一值相同即通过过滤.
                Enum propertyValue = tHolder.getEnum();
                boolean found = false;
                for (M m : values) {
                    // Reference comparison is correct for enum constants; with no values passed
                    // nothing passes the filter.
                    if (propertyValue == m) {
                        found = true;
                        break;
                    }
                }
                return found;
            }
        });
    }

}
