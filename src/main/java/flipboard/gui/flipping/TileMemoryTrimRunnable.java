/*
 * Posted to the UI thread when a moving pair holds a null tile, passing the moving-tile count to
 * FlipUtil.removeRunningAnimations.
 */
package flipboard.gui.flipping;

final class TileMemoryTrimRunnable implements Runnable {
    final int tileCount;
    final FlipRenderer owner;
    TileMemoryTrimRunnable(FlipRenderer renderer, int count) {
        owner = renderer;
        tileCount = count;
    }

    @Override
    public final void run() {
        FlipUtil.removeRunningAnimations(tileCount);
    }
}
