/*
 * Runs a task and then releases the wake lock that runWithWakeLock acquired; the finally block
 * releases it even when the task throws.
 */
package flipboard.activities;

import android.os.PowerManager;

final class FirstRunActivity$10 implements Runnable {
    final Runnable task;
    final PowerManager.WakeLock wakeLock;

    FirstRunActivity$10(Runnable runnable, PowerManager.WakeLock wakeLock) {
        task = runnable;
        this.wakeLock = wakeLock;
    }

    @Override
    public final void run() {
        try {
            task.run();
        } finally {
            wakeLock.release();
        }
    }
}
