/*
 * Forces a widget redraw when NetworkManager reports the device online and the manager had marked
 * itself as waiting for the network.
 */
package flipboard.widget;

import flipboard.io.NetworkManager;
import flipboard.toolbox.MessageListener;

final class FlipboardWidgetManager$2 implements MessageListener {

    @Override
    public final void onMessage(Object obj, Object obj1, Object obj2) {
        if (((NetworkManager)obj).isOnline() && widgetManager.waitingForNetwork) {
            // Cleared before the redraw, so later online messages do nothing until the flag is set
            // again.
            widgetManager.waitingForNetwork = false;
            widgetManager.updateWidgets(true);
        }
    }

    final FlipboardWidgetManager widgetManager;

    FlipboardWidgetManager$2(FlipboardWidgetManager manager) {
        widgetManager = manager;
    }
}
