/*
 * Handles the repeating refresh alarm that scheduleAlarm sets up. With widgets present, it asks
 * the current user to refresh if stale, using the stored interval or four hours when none is
 * stored. Otherwise it redraws the widgets.
 */
package flipboard.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import flipboard.service.FlipboardManager;

public class FlipboardWidgetManager$AlarmReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        FlipboardWidgetManager flipboardwidgetmanager = FlipboardWidgetManager.getInstance();
        long l = flipboardwidgetmanager.getUpdateInterval();
        if (l <= 0L)
        {
            l = 14400000L;
        }
        if (flipboardwidgetmanager.getWidgetCount() > 0 && FlipboardManager.sharedInstance.currentUser.refreshIfStale(l))
        {
            return;
        } else
        {
            // Returns 0 only when a broadcast ran and found no widgets, so the alarm is cancelled;
            // a throttled call returns -1 and keeps the alarm.
            if (flipboardwidgetmanager.updateWidgets(false) == 0)
            {
                flipboardwidgetmanager.scheduleAlarm(-1L, false);
            }
            return;
        }
    }

    public FlipboardWidgetManager$AlarmReceiver()
    {
    }
}
