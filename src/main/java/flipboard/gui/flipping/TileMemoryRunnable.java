/*
 * Posted to the UI thread after moving tiles are dropped, passing their count to
 * FlipUtil.removeRunningAnimations.
 */
package flipboard.gui.flipping;

final class TileMemoryRunnable implements Runnable {
    final int tileCount;
    final FlipRenderer owner;
    TileMemoryRunnable(FlipRenderer renderer, int count) {
        owner = renderer;
        tileCount = count;
    }

    @Override
    public final void run() {
        FlipUtil.removeRunningAnimations(tileCount);
    }
}
