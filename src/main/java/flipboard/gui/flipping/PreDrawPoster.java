/*
 * Pre-draw listener registered while the container is attached; before each draw it posts the
 * container's busy-clearing task and returns true so drawing goes ahead.
 */
package flipboard.gui.flipping;

import android.view.ViewTreeObserver;

import flipboard.service.FlipboardManager;

final class PreDrawPoster implements ViewTreeObserver.OnPreDrawListener {
    final FlipContainer container;

    PreDrawPoster(FlipContainer flipContainer) {
        this.container = flipContainer;
    }

    @Override
    public final boolean onPreDraw() {
        FlipboardManager.sharedInstance.post(this.container.preDrawTask);
        return true;
    }
}
