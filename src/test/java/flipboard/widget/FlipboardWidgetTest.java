/*
 * Drives the home-screen widget provider with the broadcasts a launcher and the widget's buttons
 * would send, using Robolectric shadows for the widget, alarm and started-component records. Each
 * test resets the FlipboardWidgetManager singleton and binds one widget id to the medium provider.
 * The broadcast helper sends an intent to that provider and then runs any UpdateService it
 * started, since Robolectric only records service starts. The tests check the sample view for a
 * new user and that a signed-up user's widget shows one of the manager's item titles. They also
 * check that the next chevron opens widget-update settings until an interval is stored, and after
 * that schedules a repeating refresh alarm.
 */
package flipboard.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import flipboard.activities.SettingsActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.testing.AppHost;
import flipboard.util.LocalAccount;

/** The home-screen widget, driven by the broadcasts the launcher and the widget's own buttons send. */
@RunWith(RobolectricTestRunner.class)
public class FlipboardWidgetTest {
    private Application app;
    private AppWidgetManager widgets;
    private int widgetId;

    @Before
    public void placeWidget() throws Exception {
        // Clearing the static instance makes each test build a fresh manager instead of inheriting
        // items from an earlier test.
        FlipboardWidgetManager.instance = null;
        app = AppHost.pointAtLocalServer();
        widgets = AppWidgetManager.getInstance(app);
        widgetId = 41;
        // Binding tells the shadow which provider owns this id, so getViewFor can return the views
        // the provider draws for it.
        shadowOf(widgets).bindAppWidgetId(widgetId, new ComponentName(app, FlipboardWidgetMedium.class));
    }

    /** Sends the broadcast to the provider, then runs the update service it starts. */
    private void broadcast(Intent intent) {
        intent.setComponent(new ComponentName(app, FlipboardWidgetMedium.class));
        // The provider receives the target widget ids through EXTRA_APPWIDGET_IDS, as a launcher
        // update would send them.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        app.sendBroadcast(intent);
        AppHost.settle();
        Intent service;
        // Drains every recorded service start but runs only UpdateService ones; startCommand(0, 1)
        // passes no flags and start id 1. Settling after each lets the service's queued work
        // finish before the view is read.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (FlipboardWidget$UpdateService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(FlipboardWidget$UpdateService.class, service).create().startCommand(0, 1);
                AppHost.settle();
            }
        }
    }

    /** The next activity started of the given kind, passing over any other. */
    private Intent nextStarted(Class<?> kind) {
        // Consumes started activities until one of the requested class appears, discarding the
        // others; returns null once none remain.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && kind.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void newUserSeesTheSample() {
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        View view = shadowOf(widgets).getViewFor(widgetId);
        assertNotNull("widget never drawn", view);
        // The tagline is visible in the sample view a new user gets.
        assertEquals(View.VISIBLE, view.findViewById(R.id.tagline).getVisibility());
    }

    @Test
    public void signedInUserSeesACoverStory() throws Exception {
        User user = LocalAccount.signUp();
        FlipboardWidgetManager manager = FlipboardWidgetManager.getInstance();
        // Allows up to 20 settle rounds for the manager to pick up items after sign-up.
        for (int i = 0; i < 20 && !manager.hasItems(); i++) {
            AppHost.settle();
        }
        assertTrue("no widget items from " + user.coverStoriesSection, manager.hasItems());
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        View view = shadowOf(widgets).getViewFor(widgetId);
        String title = ((TextView) view.findViewById(R.id.title)).getText().toString();
        boolean known = false;
        // The drawn title must match the title of one of the manager's loaded items; which one is
        // drawn is not fixed, so any match passes.
        for (WidgetImageLoader loader : manager.items) {
            known |= title.equals(loader.item.title);
        }
        assertTrue("title " + title, known);
    }

    /** The intent the widget's next chevron sends. */
    private Intent nextTap() {
        // Carries the action and a boolean extra of the same name.
        return new Intent("action_next_item").putExtra("action_next_item", true);
    }

    /** The next chevron asks for a refresh: settings first when updates were never agreed to, else the alarm. */
    @Test
    public void nextButtonRefreshes() {
        broadcast(nextTap());
        // With no widget_updates interval stored, the tap opens settings with its dialog set to
        // pref_widget_updates instead of refreshing.
        Intent settings = nextStarted(SettingsActivity.class);
        assertNotNull("settings not opened", settings);
        assertEquals("pref_widget_updates", settings.getStringExtra("pref_dialog"));

        // Storing an interval of 3600 marks updates as agreed to for the second tap.
        app.getSharedPreferences("widget_state", Context.MODE_PRIVATE).edit().putInt("widget_updates", 3600).commit();
        // Sent directly rather than through broadcast, so the services started stay recorded for
        // inspection below instead of being drained.
        Intent next = nextTap().setComponent(new ComponentName(app, FlipboardWidgetMedium.class));
        app.sendBroadcast(next.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        AppHost.settle();
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Keeps the alarm whose pending intent carries widget_alarm_update, passing over any other
        // scheduled alarms.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent fires = scheduled.operation == null ? null : shadowOf(scheduled.operation).getSavedIntent();
            if (fires != null && "widget_alarm_update".equals(fires.getAction())) {
                alarm = scheduled;
            }
        }
        assertNotNull("no refresh alarm", alarm);
        // The stored 3600 becomes a repeating interval of 3600 × 1000 = 3,600,000 ms.
        assertEquals(3600 * 1000L, alarm.getIntervalMs());
        Intent service = shadowOf(app).getNextStartedService();
        // Skips services other than UpdateService that the broadcast started.
        while (!FlipboardWidget$UpdateService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertTrue(service.getBooleanExtra("refresh", false));
        // The refresh start asks the service to refresh and passes item_selection 2.
        assertEquals(2, service.getIntExtra("item_selection", -1));
    }
}
