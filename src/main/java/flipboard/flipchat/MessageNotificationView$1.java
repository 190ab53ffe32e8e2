/*
 * Slides a newly added banner in from above its place, then back out after a pause, and finally
 * detaches it from the container it was added to.
 */
package flipboard.flipchat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public final class MessageNotificationView$1 implements Runnable {
    final MessageNotificationView view;
    final ViewGroup container;

    public MessageNotificationView$1(MessageNotificationView messageNotificationView, ViewGroup viewGroup) {
        view = messageNotificationView;
        container = viewGroup;
    }

    public final void run() {
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(-view.getHeight());
        view.animate()
                .translationY(0)
                .setDuration(250)
                .setInterpolator(new DecelerateInterpolator(2));
        // The 2400 ms count from the start of run, so the banner rests in place for about 2150 ms
        // after its 250 ms slide-in.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.animate()
                        .translationY(-view.getHeight())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Removal waits for the slide-up to end, so the banner stays
                                // visible while it leaves.
                                container.removeView(view);
                            }
                        });
            }
        }, 2400);
    }
}
