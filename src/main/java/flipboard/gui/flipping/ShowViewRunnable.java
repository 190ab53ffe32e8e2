/*
 * End action for grid pages after zooming out; it reapplies the page's transform with relative
 * offset 0 and the context treated as ready.
 */
package flipboard.gui.flipping;

import flipboard.util.FlipboardUtil;

final class ShowViewRunnable implements Runnable {
    final FlipContainer container;
    final FlippingContainer view;

    ShowViewRunnable(FlipContainer flipContainer, FlippingContainer flippingContainer) {
        this.container = flipContainer;
        this.view = flippingContainer;
    }

    @Override
    public final void run() {
        FlipboardUtil.updateFlippableViewsFrom(this.view, true, 0);
    }
}
