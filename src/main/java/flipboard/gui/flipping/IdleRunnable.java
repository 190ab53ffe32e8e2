/*
 * Calls the view's idle hook once the idle check has posted it.
 */
package flipboard.gui.flipping;

final class IdleRunnable implements Runnable {
    final FlipView view;

    IdleRunnable(FlipView view) {
        this.view = view;
    }

    @Override
    public final  void run() {
        view.onIdle();
    }
}
