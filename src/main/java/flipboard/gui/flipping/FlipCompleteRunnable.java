/*
 * FlipCompleteRunnable is posted to the renderer's GL queue by onFlipStarted. It either moves the
 * flipmag to its next inner page, or hides the old page and shows and focuses the new one. In both
 * cases it sets flipInProgress, which ClearBusyTask clears once the current page is drawn visible.
 * TilePairEndRunnable reports two animation ends to FlipUtil each time it runs.
 */
package flipboard.gui.flipping;

import flipboard.gui.item.FlipmagDetailView;

final class FlipCompleteRunnable implements Runnable {
    final FlipmagDetailView flipmagView;
    final FlipContainer container;
    final boolean replaceExistingPages;
    final int pageIndex;
    final FlippingContainer currentView;
    final FlippingContainer nextView;

    FlipCompleteRunnable(FlipContainer flipContainer, boolean replaceExistingPages, FlipmagDetailView flipmagDetailView, int pageIndex, FlippingContainer currentView, FlippingContainer nextView) {
        this.container = flipContainer;
        this.replaceExistingPages = replaceExistingPages;
        this.flipmagView = flipmagDetailView;
        this.pageIndex = pageIndex;
        this.currentView = currentView;
        this.nextView = nextView;
    }

    @Override
    public final void run() {
        if (this.replaceExistingPages) {
            this.flipmagView.setCurrentViewIndex(this.pageIndex);
        } else {
            this.currentView.setVisible(false);
            this.nextView.setVisible(true);
            this.nextView.requestFocus();
        }
        this.container.renderer.flipInProgress = true;
    }
}

final class TilePairEndRunnable implements Runnable {
    final FlipRenderer owner;
    TilePairEndRunnable(FlipRenderer renderer) {
        owner = renderer;
    }

    @Override
    public final void run() {
        FlipUtil.onAnimationEnded();
        FlipUtil.onAnimationEnded();
    }
}
