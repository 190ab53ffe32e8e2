/*
 * Observer whose three callbacks do nothing, so a subclass overrides only the ones it needs.
 */
package flipboard.toolbox.rx;

import rx.Observer;

/**
 * 省去不必要的代码,令代码更简洁.<br/>
 */
public class SimpleSubscriber<T> implements Observer<T> {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(T t) {

    }

    /**
     * Errors are dropped silently unless a subclass overrides this.
     */
    @Override
    public void onError(Throwable throwable) {

    }
}
