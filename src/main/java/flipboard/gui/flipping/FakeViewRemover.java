/*
 * Subscribed to FLIPS_IDLE after startFlip inserts a placeholder page; on each message it finds
 * the view tagged "fake" and removes the page wrapping it.
 */
package flipboard.gui.flipping;

import android.view.View;

import flipboard.toolbox.rx.SimpleSubscriber;

final class FakeViewRemover extends SimpleSubscriber {
    final FlipContainer container;

    FakeViewRemover(FlipContainer flipContainer) {
        this.container = flipContainer;
    }

    @Override
    public final void onNext(Object message) {
        View view = this.container.findViewWithTag("fake");
        this.container.removeFlippableView(view);
    }
}
