/*
 * Posted on each pre-draw of PreDrawScheduler; once tocView reports ready it marks the transition
 * view ready and unregisters the listener, so until then the check repeats on every draw.
 */
package flipboard.gui.flipping;

import android.view.ViewTreeObserver;

final class PreDrawRemover implements Runnable {
    final ViewTreeObserver.OnPreDrawListener listener;
    final PreDrawScheduler scheduler;

    PreDrawRemover(PreDrawScheduler preDrawScheduler, ViewTreeObserver.OnPreDrawListener onPreDrawListener) {
        this.scheduler = preDrawScheduler;
        this.listener = onPreDrawListener;
    }

    @Override
    public final void run() {
        if (this.scheduler.tocView.ready) {
            this.scheduler.transitionView.ready = true;
            this.scheduler.tocView.getViewTreeObserver().removeOnPreDrawListener(this.listener);
        }
    }
}
