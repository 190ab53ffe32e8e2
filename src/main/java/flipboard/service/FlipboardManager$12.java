/*
 * start blocks the caller on this thread's monitor until run has created mainHandler, so whoever
 * starts the thread can post to the handler at once.
 */
package flipboard.service;

import android.os.Handler;
import android.os.Looper;

/**
 * The looper thread behind mainHandler, on which runInBackground (before API 11),
 * postOnMainDelayed and the startup task run. start() returns once mainHandler is set.
 */
final class FlipboardManager$12 extends Thread {
    final FlipboardManager manager;

    FlipboardManager$12(FlipboardManager manager, String name) {
        super(name);
        this.manager = manager;
        setDaemon(true);
    }

    @Override
    public final synchronized void start() {
        super.start();
        boolean interrupted = false;
        while (manager.mainHandler == null) {
            try {
                // The loop rechecks mainHandler, so a wakeup before the handler exists does not
                // end the wait. An interrupt is remembered and restored afterwards instead of
                // cutting the wait short.
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public final void run() {
        Looper.prepare();
        synchronized (this) {
            // Created after Looper.prepare, so the handler is bound to this thread's looper. It is
            // set under the same lock that start waits on, which makes the value visible to the
            // waiting caller.
            manager.mainHandler = new Handler();
            notifyAll();
        }
        Looper.loop();
    }
}
