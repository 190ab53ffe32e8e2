package flipboard.gui.flipping;

/**
 * Clears flipInProgress only once the current page was drawn visible, or when no pages are left.
 */
final class ClearBusyTask implements Runnable {
    final FlipContainer container;

    ClearBusyTask(FlipContainer flipContainer) {
        this.container = flipContainer;
    }

    @Override
    public final void run() {
        if (this.container.flippableViews.isEmpty() || this.container.flippableViews.get(this.container.currentIndex).wasVisibleOnDraw) {
            this.container.renderer.flipInProgress = false;
        }
    }
}
