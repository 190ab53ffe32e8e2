package flipboard.gui.flipping;

import java.util.TimerTask;

/**
 * Timer task that can be flagged as cancelled.
 */
public abstract class FlipTask extends TimerTask {
    /**
     * The owning container.
     */
    final FlipContainer owner;
    /**
     * The flag to tell the task there was a cancellation request.
     */
    volatile boolean cancelled;

    /**
     * Construct a FlipTask.
     *
     * @param owner the container reference
     */
    public FlipTask(FlipContainer owner) {
        super();
        this.owner = owner;
    }

    /**
     * Set the cancellation flag.
     */
    public void requestCancel() {
        // TimerTask keeps running when this flag is set; the flag is volatile so the timer thread
        // sees the write.
        cancelled = true;
    }
}
