package flipboard.gui.flipping;

/**
 * One pair (two tiles) finished, so the animation end is reported twice.
 */
final class FlipCompleteRunnable implements Runnable {
    final FlipRenderer owner;
    FlipCompleteRunnable(FlipRenderer renderer) {
        owner = renderer;
    }

    @Override
    public final void run() {
        FlipUtil.onAnimationEnded();
        FlipUtil.onAnimationEnded();
    }
}
