/*
 * Subclasses supply only performRequest. The manager's runInBackground schedules the task under
 * its class's simple name and later calls run, the one place performRequest is invoked.
 */
package flipboard.service;

/**
 * Base of every request to the flap and flint servers. execute() (or start()) runs
 * performRequest() once on the background executor; a task cancelled before it runs does nothing.
 */
public abstract class FlapTask implements Runnable {
    public final User user;
    /**
     * Set by the three-argument constructor. Download tasks pass it on as the flag that lets a
     * request through while the network is paused.
     */
    final boolean enabled;
    private final FlipboardManager manager;
    /**
     * volatile so that a cancel made on any thread is seen by the background thread that calls
     * run. Once set to true it never goes back to false.
     */
    private volatile boolean cancelled;

    FlapTask(Flap flap, User user) {
        this(flap, user, false);
    }

    FlapTask(Flap flap, User user, boolean enabled) {
        this.manager = flap.flipboardManager;
        this.user = user;
        this.enabled = enabled;
    }

    /** Sends the request and reports the outcome; called on a background thread. */
    protected abstract void performRequest();

    public void execute() {
        manager.runInBackground(getClass().getSimpleName(), this);
    }

    public final void start() {
        execute();
    }

    @Override
    public final void run() {
        // Checked only once: a cancel that arrives after performRequest has begun does not stop
        // it.
        if (!cancelled) {
            performRequest();
        }
    }

    /** Returns true when this call cancelled the task, false when it was cancelled already. */
    public boolean cancel() {
        boolean wasActive = !cancelled;
        cancelled = true;
        return wasActive;
    }
}
