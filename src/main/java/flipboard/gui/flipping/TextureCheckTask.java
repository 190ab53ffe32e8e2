/*
 * Serves as the container's updateTask. It runs an idle texture pass only while the container is
 * attached, not paused and not zoomed out, with no bottom sheet showing. Otherwise it resets
 * pendingUpdates so the next scheduleUpdate posts again.
 */
package flipboard.gui.flipping;

import flipboard.activities.FlipboardActivity;

final class TextureCheckTask implements Runnable {
    final FlipContainer container;

    TextureCheckTask(FlipContainer flipContainer) {
        this.container = flipContainer;
    }

    @Override
    public final void run() {
        FlipboardActivity activity = (FlipboardActivity) this.container.getContext();
        if (this.container.attached && !this.container.isPaused && !this.container.zoomedOut && (!activity.useBottomSheet || !activity.bottomSheet.isShowing())) {
            this.container.onIdleCheck();
        } else {
            this.container.pendingUpdates.set(0);
        }
    }
}
