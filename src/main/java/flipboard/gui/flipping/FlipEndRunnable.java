/*
 * Counts one finished flip down on the view, posting the flips-idle message when none remain.
 */
package flipboard.gui.flipping;

final class FlipEndRunnable implements Runnable {
    final FlipView view;

    FlipEndRunnable(FlipView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if (view.runningFlips.decrementAndGet() == 0) {
            view.notifyFlipIdle();
        }
    }
}
