/*
 * No-op rx Subscriber: subclasses override onNext or onError, while onCompleted stays final and
 * empty.
 */
package flipboard.util;

import rx.Subscriber;

public class SimpleSubscriber<T> extends Subscriber<T> {
    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public final void onCompleted() {
    }
}
