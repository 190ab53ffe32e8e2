package flipboard.toolbox.rx;

import android.view.View;

import rx.Observable;
import rx.android.lifecycle.LifecycleObservable;
import rx.android.view.ViewObservable;

/**
 * 提供了几个工具方法, 把 Observable 绑定到生命周期或一个 View 上.
 *
 */
public final class Transformers {

    /**
     * 约束 Observable 的生命周期,提供了一个 provider,返回是一个 Transformer.
     *
     * @param provider 生命周期的管理对象, 返回生命的生命周期.
     * @param <T> 任意的对象.
     * @return 返回一个 Transformer.
     */
    public static <T> Observable.Transformer<T, T> forLifecycle(final LifecycleProvider provider) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // Ties the source to the provider's lifecycle Observable through the library
                // helper.
                return LifecycleObservable.bindActivityLifecycle(provider.lifecycle(), observable);
            }
        };
    }

    /**
     * The same for a fragment, whose lifecycle comes as events.
     */
    public static <T> Observable.Transformer<T, T> forLifecycle(final LifecycleEventProvider provider) {
        return forLifecycleEvents(provider);
    }

    /**
     * 约束 Observable 的生命周期事件的处理,同样是提供了一个 provider ,返回了一个 Transformer.
     *
     * @param provider 返回生命周期事件的处理.
     * @param <T> 任意的对象类型.
     * @return 返回一个 Transformer.
     */
    public static <T> Observable.Transformer<T, T> forLifecycleEvents(final LifecycleEventProvider provider) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // Same as forLifecycle but driven by the provider's lifecycle event stream.
                return LifecycleObservable.bindFragmentLifecycle(provider.lifecycleEvents(), observable);
            }
        };
    }

    /**
     * 把 Observable 绑定到给定的 view 上, 结果在主线程中发射.
     *
     * @param view 任意的 view 参数.
     * @param <T>  任意的对象参数.
     * @return 返回一个 Transformer.
     */
    public static <T> Observable.Transformer<T, T> forViewClick(final View view) {

        return new Observable.Transformer<T, T>() {
            //传入一个事件的 Observable.
            @Override
            public Observable<T> call(final Observable<T> observable) {
                // bindView checks the arguments and the main thread, ends the source once the view
                // is detached from its window, and delivers results on the Android main thread.
                return ViewObservable.bindView(view, observable).onBackpressureBuffer();

            }
        };
    }
}
