/*
 * Reruns the view's idle check after a resume's delay has passed.
 */
package flipboard.gui.flipping;

final class IdleCheckRunnable implements Runnable {
    final FlipView view;

    IdleCheckRunnable(FlipView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.postIdleCheck();
    }
}
