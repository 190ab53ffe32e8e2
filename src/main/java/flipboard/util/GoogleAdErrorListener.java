/*
 * Turns a failed Google load into an IOException on AdLoader's subject, e.g. code 1 gives "Google
 * error code 1", which then becomes a "no-ad" Ad.
 */
package flipboard.util;

import com.google.android.gms.ads.AdListener;

import java.io.IOException;

import rx.subjects.SerializedSubject;

final class GoogleAdErrorListener extends AdListener {
    final SerializedSubject<Object, Object> subscriber;

    GoogleAdErrorListener(SerializedSubject<Object, Object> subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        subscriber.onError(new IOException("Google error code " + i));
        subscriber.onCompleted();
    }
}
