package flipboard.toolbox.rx;

import rx.Observable;
import rx.android.lifecycle.LifecycleEvent;

/**
 * 提供一个对应的生命周期的 Observable.
 *
 */
public interface LifecycleProvider {
    //直接返回一个生命周期的管理对象.
    public Observable<LifecycleEvent> lifecycle();
}
