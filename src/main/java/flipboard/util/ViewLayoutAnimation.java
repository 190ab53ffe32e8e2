/*
 * Drives a view from its current bounds toward targetRect through FLAnimator, which calls
 * applyProgress with a progress value: 0 gives the startRect position and 1 gives targetRect.
 * applyProgress does not move the view. It invalidates the parent's area the view would cover at
 * the interpolated position, widened by padding and, for Scalable views scaled above 1, by the
 * scaled size. cancel lays the view out at targetRect at once and plays a slide from the old
 * position, after which AnimationEndTask clears it and runs endAction.
 */
package flipboard.util;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import flipboard.service.FlipboardManager;

/**
 * Manages a simple layout animation, using
 * left & top changes, scale, etc.
 */
public final class ViewLayoutAnimation extends FLAnimator {
    final View view;
    final Rect padding;
    final Runnable endAction;
    final Rect targetRect;
    final Rect startRect;
    final int width;
    final int height;

    /**
     * Animates transitioning the view to the target rect, and calls the end action
     * passed in, if any.
     */
    public ViewLayoutAnimation(View view, int duration, Rect targetRect, Rect padding, Runnable endAction) {
        super(view, duration);
        this.view = view;
        // A null padding falls back to the tempRect inherited from FLAnimator.
        this.padding = padding == null? tempRect : padding;
        this.endAction = endAction;
        this.targetRect = targetRect;
        startRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        // width and height stay 0 for views that are not Scalable, and applyProgress uses that to
        // skip the scale branch.
        if (view instanceof Scalable) {
            width = startRect.right - startRect.left;
            height = startRect.bottom - startRect.top;
        } else {
            width = height = 0;
        }
        // start() runs from the constructor, so every field above must already be assigned.
        start();
    }

    @Override
    protected final void cancel() {
        super.cancel();
        view.layout(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
        // The slide starts at the old offset and ends at 0, so the view seems to travel from
        // startRect to its new layout over duration; a start left of 10 and a target left of 110
        // give an x offset from -100 to 0.
        Animation animation = new TranslateAnimation(startRect.left - targetRect.left, 0, startRect.top - targetRect.top, 0);
        animation.setDuration(duration);
        view.startAnimation(animation);
        FlipboardManager.sharedInstance.postDelayedWithDelayFirst(duration, new AnimationEndTask(this, animation));
    }

    @Override
    protected final void applyProgress(float progress) {
        // With startRect.left 0, targetRect.left 100 and progress 0.5, left is 50; the product is
        // truncated toward zero.
        int left = startRect.left + (int) ((targetRect.left - startRect.left) * progress);
        int top = startRect.top + (int) ((targetRect.top - startRect.top) * progress);
        View parent = (View) view.getParent();
        // Nothing is invalidated for a detached view, and the cast requires the parent to be a
        // View.
        if (parent == null) return;
        if (width > 0) {
            float scale = ((Scalable) view).getScale();
            if (scale > 1.0f) {
                // A width of 100 at scale 1.5 adds 150 pixels on each side, so the margin always
                // exceeds the scaled size.
                int roughExtraHorizontalPadding = (int) (width * scale + .5f);
                int roughExtraVerticalPadding = (int) (height * scale + .5f);
                parent.invalidate(left - padding.left - roughExtraHorizontalPadding, top - padding.top - roughExtraVerticalPadding,
                        left + width + padding.right + roughExtraHorizontalPadding, top + height + padding.bottom + roughExtraVerticalPadding);
                return;
            }
        }
        // Below or at scale 1, the view's current width and height are used instead of the stored
        // ones.
        parent.invalidate(left - padding.left, top - padding.top, left + view.getWidth() + padding.right, top + view.getHeight() + padding.bottom);
    }

}
