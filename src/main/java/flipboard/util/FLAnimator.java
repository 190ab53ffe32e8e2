/*
 * Base for animators that all share one static AnimationThread; start registers the animator with
 * it, and subclasses render each step in applyProgress.
 */
package flipboard.util;

import android.graphics.Rect;

/**
 * Lightweight animator driven by a shared animation thread.
 */
public abstract class FLAnimator {
    /**
     * Shared across all instances.
     */
    static final Rect tempRect = new Rect();

    // static animation thread, shared by all animator instances


    static AnimationThread thread = new AnimationThread();

    // instance data for animation
    boolean started;
    long startTime;
    final int duration;
    Object target;

    /**
     * A duration of 0 completes on the first frame.
     */
    FLAnimator(Object target, int duration) {
        this.target = target;
        this.duration = duration;
    }

    /**
     * Any running animator of the same class on the same target is removed first, so a restart
     * replaces it.
     */
    public final void start() {
        // Cancelling first keeps the thread from holding this animator twice.
        cancel();
        thread.addAnimator(this);
    }

    /**
     * Called with the progress for a frame; subclasses apply it to target.
     */
    abstract void applyProgress(float f);

    /**
     * Overridable so subclasses can add cleanup; start calls it too, so an override runs on every
     * start.
     */
    protected void cancel() {
        thread.removeAnimator(this);
    }
}
