package flipboard.toolbox.rx;

import rx.Observable;
import rx.android.lifecycle.LifecycleEvent;

/**
 * 提供一个 生命周期 具体的发射内容的 Observable 的接口.
 *
 */
public interface LifecycleEventProvider {
    //返回一个具体发射生命事件的 Observable.
    public Observable<LifecycleEvent> lifecycleEvents();
}
