/*
 * Receives the cover stories section's item list for loadSectionItems. An empty list starts a
 * fetch; otherwise the manager rebuilds its widget items and sends an unforced, throttled redraw.
 */
package flipboard.widget;

import android.os.Bundle;

import flipboard.util.Callback2;

import java.util.List;

import rx.functions.Action1;

final class FlipboardWidgetManager$3 implements Action1 {

    @Override
    public final void call(Object obj) {
        List list = (List)obj;
        if (list.isEmpty()) {
            widgetManager.section.fetchItems(false, (Callback2) null, (Bundle) null);
            return;
        } else {
            widgetManager.updateItems(widgetManager.section);
            widgetManager.updateWidgets(false);
            return;
        }
    }

    final FlipboardWidgetManager widgetManager;

    FlipboardWidgetManager$3(FlipboardWidgetManager manager) {
        widgetManager = manager;
    }
}
