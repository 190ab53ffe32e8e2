/*
 * Posted to the UI thread by onIdle to refresh each page's transform relative to the current page.
 */
package flipboard.gui.flipping;

final class LayoutRunnable implements Runnable {
    final FlipContainer container;

    LayoutRunnable(FlipContainer flipContainer) {
        this.container = flipContainer;
    }

    @Override
    public final void run() {
        this.container.updateViewTransforms();
    }
}
