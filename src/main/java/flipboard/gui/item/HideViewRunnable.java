/*
 * Hides a loading indicator of RssDetailView. When the view is ready in its flipper, it fades the
 * indicator out and waits for the animation's duration before posting SetViewGoneRunnable, which
 * sets the indicator to GONE. Otherwise it posts SetViewGoneRunnable with no delay.
 */
package flipboard.gui.item;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class HideViewRunnable implements Runnable {
    final RssDetailView owner;
    final View view;
    
    HideViewRunnable(RssDetailView owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        // Stays 0 when no animation runs, so the view disappears without waiting.
        int duration = 0;
        if (owner.isReadyInFlipper()) {
            Animation anim = AnimationUtils.loadAnimation(owner.getContext(), android.R.anim.fade_out);
            view.startAnimation(anim);
            duration = (int)anim.getDuration();
        }
        owner.flipboardManager.postDelayedWithDelayFirst((long)duration, new SetViewGoneRunnable(this));
    }
}
