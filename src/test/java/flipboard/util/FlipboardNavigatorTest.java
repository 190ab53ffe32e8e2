/*
 * Calls the navigation facade and checks the intents and broadcasts it sends. The settings test
 * resets the widget manager singleton and opens settings from the application context. It launches
 * that screen, answers its list question and checks the saved interval and the scheduled alarm. It
 * then calls again from inside settings, which broadcasts instead of starting a screen. The likes
 * test opens a user's likes from a first-run screen.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.lang.reflect.Field;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.SettingsActivity;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;
import flipboard.widget.FlipboardWidgetManager;

/** The navigation facade: screens opened with the extras their screens read. */
@RunWith(RobolectricTestRunner.class)
public class FlipboardNavigatorTest {

    /** The widget asks for its refresh interval through settings; the answer is kept and scheduled. */
    @Test
    public void settingsOpenOnTheQuestionAsked() throws Exception {
        // the widget manager of an earlier start in this process is not this start's
        Field widgetManager = FlipboardWidgetManager.class.getDeclaredField("instance");
        // The static field is private, so reflection is used. Setting it to null makes getInstance
        // build a new manager for this start.
        widgetManager.setAccessible(true);
        widgetManager.set(null, null);
        Application app = AppHost.pointAtLocalServer();
        // Lets startup work finish before settings are opened.
        AppHost.settle();
        FlipboardNavigator.openSettings(app, 0, "pref_widget_updates");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // An activity started from an application context rather than an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Activity settings = AppHost.launch(intent);
        // Opening settings on the widget key makes the screen ask its question in a dialog at
        // once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no question", dialog);
        ListView choices = ((MaterialDialog) dialog).getListView();
        // One row for each entry of the pref_widget_updates array.
        assertEquals(app.getResources().getTextArray(flipboard.app.R.array.pref_widget_updates).length, choices.getAdapter().getCount());
        // Picks row 1. The assertion below expects that row to mean one hour, 3,600,000 ms.
        shadowOf(choices).performItemClick(1);
        AppHost.settle();
        assertEquals(60 * 60 * 1000L, FlipboardWidgetManager.getInstance().getUpdateInterval());
        // Keeping the answer also schedules an alarm.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // With the answer kept, the settings screen closes itself.
        assertTrue(settings.isFinishing());

        // inside settings the request goes to the open screen as a broadcast
        FlipboardNavigator.openSettings(settings, 1, null);
        // The last broadcast the application sent is the one this call made.
        Intent change = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("fl_settings_change", change.getAction());
        assertEquals(1, change.getIntExtra("pref_section_key", -1));
    }

    @Test
    public void likesOpenAsTheUsersLikesSection() throws Exception {
        AppHost.pointAtLocalServer();
        FirstRunActivity activity = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        // Empties the screen's own starts, so the next one popped is the one openLikes made.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the screen started itself
        }
        FlipboardNavigator.openLikes(activity, "1234", "profile");
        Intent likes = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), likes.getComponent().getClassName());
        // The section id is the likes prefix followed by the user id 1234. The source travels in a
        // bundle extra.
        assertEquals("flipboard/curator/likes/1234", likes.getStringExtra("sid"));
        assertEquals("profile", likes.getBundleExtra("extra_content_discovery_from_source").getString("source"));
        // Opening likes also adds that section to the current user.
        assertNotNull(FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId("flipboard/curator/likes/1234"));
    }
}
