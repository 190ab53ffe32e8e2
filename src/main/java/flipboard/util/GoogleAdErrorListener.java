package flipboard.util;

import com.google.android.gms.ads.a_2;

import java.io.IOException;

import rx.subjects.SerializedSubject;

final class GoogleAdErrorListener extends a_2 {
    final SerializedSubject<Object, Object> subscriber;

    GoogleAdErrorListener(SerializedSubject<Object, Object> subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void a(int i) {
        super.a(i);
        // Sends the error and then a completion call on the same subject.
        subscriber.onError(new IOException("Google error code " + i));
        subscriber.onCompleted();
    }
}
