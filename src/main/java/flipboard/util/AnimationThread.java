/*
 * A background thread paces animation frames at about 30 per second. Adding an animator takes the
 * thread's lock, stamps the start time and wakes the loop. Each loop pass posts an
 * AnimationFrameTask to the UI thread carrying the current time, then sleeps until the next tick,
 * or until notified when no animators are queued. The frame task removes finished animators from
 * the same list.
 */
package flipboard.util;

import flipboard.service.FlipboardManager;

import java.util.ArrayList;

final class AnimationThread extends Thread {
    final ArrayList<FLAnimator> animators = new ArrayList<FLAnimator>();

    AnimationThread() {
        super("FLAnimatorThread");
        start();
    }

    /**
     * Removes every queued animator whose target is the same object (by identity) and whose
     * concrete class matches a's, so a new animation of that kind can replace the old one.
     */
    final synchronized void removeAnimator(FLAnimator a) {
        int i = animators.size();
        while (--i >= 0) {
            FLAnimator scan = animators.get(i);
            if (scan.target == a.target && a.getClass() == scan.getClass()) {
                animators.remove(i);
            }
        }
    }

    final synchronized void addAnimator(FLAnimator a) {
        // An animator can be added only once, because the started flag is set here and never
        // cleared.
        if (a.started) {
            throw new IllegalStateException("animation " + a + " already running");
        }
        a.started = true;
        a.startTime = System.currentTimeMillis();
        animators.add(a);
        // Wakes run() if it is blocked in wait() with an empty list.
        notify();
    }

    @Override public final void run() {
        // thirty fps
        final long frameTime = 1000 / 30;
        long now = System.currentTimeMillis();

        try {
            for (;;) {
                FlipboardManager manager = FlipboardManager.sharedInstance;
                manager.runOnUiThread(new AnimationFrameTask(this, now));

                try {
                    synchronized (this) {
                        if (animators.size() == 0) {
                            wait();
                            now = System.currentTimeMillis();
                        } else {
                            // If now is 1000, tick is 1033. If posting took 10 ms, the thread
                            // waits 23 ms; if the tick has already passed, it loops at once.
                            long tick = now + frameTime;
                            now = System.currentTimeMillis();
                            if (tick > now) {
                                wait(tick - now);
                            }
                        }
                    }
                } catch (InterruptedException ex) {
                    // Interrupting the thread ends the loop.
                    break;
                }
            }
        } finally {
            Log log = Log.mainLog;
        }
    }
}
