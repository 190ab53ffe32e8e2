/*
 * Pre-draw listener that posts a PreDrawRemover for itself on every draw and always returns true,
 * so drawing goes ahead. It has to be registered on tocView's ViewTreeObserver, since that is
 * where PreDrawRemover unregisters it.
 */
package flipboard.gui.flipping;

import android.view.ViewTreeObserver;

import flipboard.gui.toc.TocView;
import flipboard.service.FlipboardManager;

public final class PreDrawScheduler implements ViewTreeObserver.OnPreDrawListener {
    final TocView tocView;
    final FlipTransitionView transitionView;
    final FlipContainer container;

    public PreDrawScheduler(FlipContainer container, TocView tocView, FlipTransitionView transitionView) {
        this.container = container;
        this.tocView = tocView;
        this.transitionView = transitionView;
    }

    @Override
    public final boolean onPreDraw() {
        FlipboardManager.sharedInstance.post(new PreDrawRemover(this, this));
        return true;
    }
}
