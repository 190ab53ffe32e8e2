/*
 * Wraps a Runnable, times its run with SystemClock.uptimeMillis, and reports runs longer than
 * 10000 milliseconds through ExceptionHandler.saveException as an IllegalStateException carrying
 * the running time. The started and finished flags are set before and after the wrapped run.
 */
package flipboard.service;

import android.os.SystemClock;

import net.hockeyapp.android.ExceptionHandler;

public final class TimedRunnable implements Runnable {
    Runnable runnable;
    boolean started;
    boolean finished;

    public TimedRunnable(Runnable r) {
        this.runnable = r;
    }

    @Override
    public void run() {
        started = true;

        final long start = SystemClock.uptimeMillis();
        runnable.run();
        final long stop = SystemClock.uptimeMillis();

        // Done
        finished = true;

        final long duration = stop - start;
        // If the wrapped run throws, finished stays false and nothing is reported. A 12000 ms run
        // is reported with the extra info "Total Running Time: 12000 milliseconds".
        if (duration > 10000) {
            IllegalStateException stackException = new IllegalStateException("Runnable " + runnable.getClass().getName() + " finally finished after more than 10000 milliseconds");
            stackException.fillInStackTrace();
            ExceptionHandler.saveException(stackException, new HockeyAppCrashListener() {
                @Override
                public String getExtraInfo() {
                    return "Total Running Time: " + duration + " milliseconds\n";
                }
            });
        }
    }
}
