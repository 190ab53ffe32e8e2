package flipboard.toolbox.rx;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//在 Schedulers.io() 与主线程之间切换调度.
public final class AsyncComputation<T> implements Observable.Transformer<T, T> {

    @Override
    public final Observable<T> call(Observable<T> observable) {
        // Work runs on Schedulers.io() and results are observed on the main thread.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
