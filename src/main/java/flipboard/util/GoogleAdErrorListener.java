package flipboard.util;

import com.google.android.gms.ads.a_2;

import java.io.IOException;

final class GoogleAdErrorListener extends a_2 {
    final rx.f.f<Object> subscriber;

    GoogleAdErrorListener(rx.f.f<Object> subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void a(int i) {
        super.a(i);
        // Sends the error and then a completion call on the same subject.
        subscriber.a(new IOException("Google error code " + i));
        subscriber.a();
    }
}
