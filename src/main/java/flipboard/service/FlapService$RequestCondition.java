/*
 * Wraps a source observable and passes its items and errors through unchanged. For each
 * subscription it only decides whether the source is subscribed at all.
 */
package flipboard.service;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$NoNetworkException;

import rx.Observable;
import rx.functions.Func0;

/**
 * Lets a FlapNetwork call go out only while the network is online; offline, subscribers get a
 * NoNetworkException at once instead of waiting for a timeout.
 */
public final class FlapService$RequestCondition<T> implements Observable.Transformer<T, T> {
    @Override
    public Observable<T> call(final Observable<T> source) {
        // defer runs the online check at each subscribe, not when the transformer is applied, so a
        // retry or a later resubscription checks the network again.
        return Observable.defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                return NetworkManager.instance.isOnline() ? source : Observable.<T>error(new NetworkManager$NoNetworkException());
            }
        });
    }
}
