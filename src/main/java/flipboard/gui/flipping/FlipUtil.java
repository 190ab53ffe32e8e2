/*
 * Broadcasts flip-started and flips-idle messages from a flip view to listeners registered on one
 * static dispatcher, and keeps a static count of running animations. Every counter access first
 * asserts it is on the UI thread. Start and end calls are meant to pair up, and removals clamp the
 * count at zero.
 */
package flipboard.gui.flipping;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.Dispatcher;
import flipboard.toolbox.MessageListener;

public final class FlipUtil {
    private static Dispatcher<Object, FlipUtil$FlippingMessages, Object> listeners = new Dispatcher<Object, FlipUtil$FlippingMessages, Object>();

    public static void addListener(MessageListener<Object, FlipUtil$FlippingMessages, Object> listener) {
        listeners.addObserver(listener);
    }

    public static void removeListener(MessageListener<Object, FlipUtil$FlippingMessages, Object> listener) {
        listeners.removeObserver(listener);
    }

    /**
     * Adds no listener: it notifies every registered listener that this view started a flip.
     */
    public static void addFlipStartedListener(FlipView flipView) {
        listeners.notifyObservers(FlipUtil$FlippingMessages.flipStarted, flipView);
    }

    public static void addFlipsIdleListener(FlipView flipView) {
        listeners.notifyObservers(FlipUtil$FlippingMessages.flipsIdle, flipView);
    }

    private static int runningAnimations;

    public static void onAnimationStarted() {
        FlipboardManager.sharedInstance.checkUiThread("FlipboardManager:animationStarted");
        runningAnimations++;
    }

    public static void onAnimationEnded() {
        FlipboardManager.sharedInstance.checkUiThread("FlipboardManager:animationEnded");
        removeRunningAnimations(1);
    }

    public static void removeRunningAnimations(int count) {
        FlipboardManager.sharedInstance.checkUiThread("FlipboardManager:animationsEnded");
        runningAnimations -= count;
        // Clamps at zero, so 2 running minus 5 leaves 0, not -3.
        runningAnimations = Math.max(runningAnimations, 0);
    }

    public static void clearRunningAnimations() {
        FlipboardManager.sharedInstance.checkUiThread("FlipboardManager:clearRunningAnimations");
        runningAnimations = 0;
    }

    public static int getRunningAnimations() {
        FlipboardManager.sharedInstance.checkUiThread("FlipboardManager:getRunningAnimations");
        return runningAnimations;
    }

}
