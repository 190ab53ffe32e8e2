/*
 * Handler on a looper supplied with the service; posted Runnables run as usual, while
 * handleMessage only logs each incoming Message as an error.
 */
package flipboard.service.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import flipboard.util.Log;

final class ServiceHandler extends Handler {

    final MediaPlayerService service;

    ServiceHandler(MediaPlayerService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(final Message msg) {
        // Only posted runnables are expected on this handler
        Log.mainLog.error("Message: %s entirely unexpected!", msg);
    }
}
