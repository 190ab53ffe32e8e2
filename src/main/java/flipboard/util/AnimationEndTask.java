/*
 * Runs once ViewLayoutAnimation's slide from cancel() is over. It clears the view's animation only
 * if it is still the one this task was given, so a newer animation is left running, and then runs
 * endAction.
 */
package flipboard.util;

import android.view.animation.Animation;

final class AnimationEndTask implements Runnable {
    final ViewLayoutAnimation owner;
    final Animation animation;
    AnimationEndTask(ViewLayoutAnimation owner, Animation animation) {
        this.owner = owner;
        this.animation = animation;
    }
    @Override public final void run() {
        if (owner.view.getAnimation() == animation)
            owner.view.clearAnimation();
        if (owner.endAction != null) {
            owner.endAction.run();
        }
    }
}
