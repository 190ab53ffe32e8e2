/*
 * Runs one animation frame on the UI thread. For each animator of the owning thread it turns the
 * time elapsed since its start into a progress fraction and applies it. It drops animators that
 * reached 1, walking from the end so removals don't shift entries not yet visited.
 */
package flipboard.util;

final class AnimationFrameTask implements Runnable {
    final AnimationThread owner;
    final long now;
    AnimationFrameTask(AnimationThread owner, long now) {
        this.owner = owner;
        this.now = now;
    }

    @Override public final void run() {
        int i = owner.animators.size();
        while (--i >= 0) {
            FLAnimator a = owner.animators.get(i);
            long time = now - a.startTime;
            // A zero duration jumps straight to 1. For example, 150 ms into a 300 ms animation
            // gives 0.5.
            float f = a.duration == 0 ? 1.0f : (float) time / (float)a.duration;
            // Values past 0.98 snap to exactly 1 so the final frame lands on the end state and the
            // animator is removed.
            if (f > 0.98f) {
                f = 1.0f;
            }
            try {
                a.applyProgress(f);
            } catch (Throwable t) {
                Log.mainLog.error("error in animation: %-E", t);
                // A throwing animator is treated as finished so it is removed and never retried.
                f = 1.0f;
            }
            if (f >= 1.0f) {
                owner.animators.remove(i);
            }
        }
    }
}
