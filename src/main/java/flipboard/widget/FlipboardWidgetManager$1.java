/*
 * Reacts to a sections reset message from FlipboardManager by moving the widget manager onto the
 * current user's cover stories section. It then rebuilds the widget items, forces a redraw, and
 * reschedules or cancels the refresh alarm.
 */
package flipboard.widget;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$SectionsAndAccountMessage;
import flipboard.toolbox.MessageListener;

final class FlipboardWidgetManager$1 implements MessageListener {

    @Override
    public final void onMessage(Object obj, Object obj1, Object obj2) {
        // Observation moves from the old section to the new one, so section messages keep reaching
        // the manager.
        if ((FlipboardManager$SectionsAndAccountMessage)obj1 == FlipboardManager$SectionsAndAccountMessage.RESET_SECTIONS) {
            widgetManager.section.removeObserver(widgetManager);
            widgetManager.section = FlipboardManager.sharedInstance.currentUser.coverStoriesSection;
            widgetManager.section.addObserver(widgetManager);
            widgetManager.updateItems(widgetManager.section);
            // A forced redraw returns the widget count, and with no widgets the alarm is
            // cancelled. Only a negative interval falls back to 14,400,000 ms (four hours), and a
            // user who is not logged in gets -1, which cancels the alarm.
            if (widgetManager.updateWidgets(true) > 0) {
                long l = widgetManager.getUpdateInterval();
                if (l < 0L) {
                    l = 14400000L;
                }
                if (!FlipboardWidgetManager.isBackgroundUpdateAllowed()) {
                    l = -1L;
                }
                widgetManager.scheduleAlarm(l, false);
            } else {
                widgetManager.scheduleAlarm(-1L, false);
            }
        }
    }

    final FlipboardWidgetManager widgetManager;

    FlipboardWidgetManager$1(FlipboardWidgetManager manager) {
        widgetManager = manager;
    }
}
