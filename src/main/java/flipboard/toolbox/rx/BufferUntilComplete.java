package flipboard.toolbox.rx;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;

/**
 * An Observable Operator that buffers emissions until {@link rx.Observer#onCompleted()} is called by the source.
 *
 */
public final class BufferUntilComplete<T> implements Observable.Operator<T, T> {
    /**
     * Not used for emissions; each subscription keeps its own buffer, so one instance can be
     * reused across subscriptions.
     */
    ArrayList<T> buffer = new ArrayList<T>();

    @Override
    public Subscriber<? super T> call(final Subscriber<? super T> observer) {
        final ArrayList<T> buffer = new ArrayList<T>();
        observer.onStart();
        return new Subscriber<T>() {
            @Override
            public void onCompleted() {
                // Items are replayed in arrival order only after the source completes; on error
                // they are discarded.
                for (T t : buffer) {
                    observer.onNext(t);
                }
                observer.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                observer.onError(throwable);
            }

            @Override
            public void onNext(T t) {
                buffer.add(t);
            }

        };
    }
}
