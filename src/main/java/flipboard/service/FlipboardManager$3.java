/*
 * TimerTask that checks a queued TimedRunnable once when it fires, and logs a warning with the
 * task's name if the task has started but not finished.
 */
package flipboard.service;

import java.util.TimerTask;

/**
 * Runs ten seconds after a watched background task was queued and reports it if it started but
 * has not finished yet.
 */
final class FlipboardManager$3 extends TimerTask {
    final FlipboardManager manager;
    final TimedRunnable task;
    final String name;

    FlipboardManager$3(FlipboardManager manager, TimedRunnable task, String name) {
        this.manager = manager;
        this.task = task;
        this.name = name;
    }

    @Override
    public final void run() {
        // A task still waiting to start, or one already finished, logs nothing.
        if (task.started && !task.finished) {
            FlipboardManager.serviceLog.warn("background task %s is still running after 10 seconds", name);
        }
    }
}
