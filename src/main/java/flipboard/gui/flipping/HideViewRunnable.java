/*
 * End action for pages sliding off screen when zooming back in; it hides the page and resets its Y
 * offset unless the user zoomed out again.
 */
package flipboard.gui.flipping;

final class HideViewRunnable implements Runnable {
    final FlippingContainer view;
    final FlipContainer container;

    HideViewRunnable(FlipContainer flipContainer, FlippingContainer flippingContainer) {
        this.container = flipContainer;
        this.view = flippingContainer;
    }

    @Override
    public final void run() {
        if (!this.container.zoomedOut) {
            this.view.setVisible(false);
            this.view.setY(0.0f);
        }
    }
}
