/*
 * Posted 700 ms after zooming back in, it clears the container's dark grid background unless the
 * user zoomed out again in the meantime.
 */
package flipboard.gui.flipping;

final class ClearBackgroundRunnable implements Runnable {
    final FlipContainer container;

    ClearBackgroundRunnable(FlipContainer flipContainer) {
        this.container = flipContainer;
    }

    @Override
    public final void run() {
        if (!this.container.zoomedOut) {
            this.container.setBackgroundDrawable(null);
        }
    }
}
