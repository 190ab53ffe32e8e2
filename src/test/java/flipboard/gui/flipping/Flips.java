/*
 * Drives one page flip to its end in a test, calling the container in the order a real frame
 * would: flip start, the pending GL-frame runnables, several rounds of main-looper work with short
 * sleeps between them, flip finish, then the idle check. runGlRunnables reaches the renderer's
 * private pending list by reflection, empties it under the list's own lock and runs what it took
 * on the calling thread. Callers get a finished flip with no renderer frame ever drawn.
 */
package flipboard.gui.flipping;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Completes page flips under Robolectric, where no GL frame runs: the calls the renderer makes for
 * a flip whose direction is confirmed (onFlipStarted), the GL runnables a frame would hand to the
 * UI thread (FlipCompleteRunnable's view swap), the end of the animation (onFlipFinished) and the
 * idle check after it.
 */
public final class Flips {
    private Flips() {
    }

    /**
     * The same direction goes to onFlipStarted and onFlipFinished, so the start and the finish
     * always agree on which way the flip went.
     */
    public static void complete(FlipContainer flipView, FlipUtil$Direction direction) {
        flipView.onFlipStarted(direction);
        // Runs straight after the start and before any looper idling, so whatever the start queued
        // for the next frame is done before the UI-thread work below runs.
        runGlRunnables(flipView.renderer);
        // the flip animation's time: what the flip start set off on the UI thread and in the
        // background runs before the flip ends
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Five rounds of idle plus a 20 ms sleep give background work roughly 100 ms of
                // wall time to post its results back to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One last idle picks up anything posted during the final sleep, before the flip is
        // declared finished.
        shadowOf(Looper.getMainLooper()).idle();
        flipView.onFlipFinished(direction);
        flipView.onIdle();
    }

    /** Runs the runnables posted for the next GL frame, as the frame does on the UI thread. */
    public static void runGlRunnables(FlipRenderer renderer) {
        try {
            // The field is looked up by its name, so renaming it in FlipRenderer breaks this with
            // a NoSuchFieldException, which surfaces below as an IllegalStateException.
            Field field = FlipRenderer.class.getDeclaredField("pendingGlRunnables");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<Runnable> pending = (List<Runnable>) field.get(renderer);
            List<Runnable> toRun;
            // The copy and the clear happen under the list's lock and the runs happen outside it,
            // so a runnable that posts again lands in the emptied list for a later call rather
            // than being run in this pass.
            synchronized (pending) {
                toRun = new ArrayList<>(pending);
                pending.clear();
            }
            for (Runnable runnable : toRun) {
                runnable.run();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
