package flipboard.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import flipboard.activities.FirstRunActivity;
import flipboard.testing.AppHost;

/** The notification builders as the push service and the reminders show them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBuildersTest {
    private Application app;
    private ShadowNotificationManager notifications;
    private String images;

    @Before
    public void start() throws Exception {
        app = AppHost.pointAtLocalServer();
        AppHost.settle();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        images = AppHost.server().getBaseUrl() + "/images/";
    }

    /** A picture push shows its picture, and an expiring one is taken down when its alarm fires. */
    @Test
    public void expiringPicturePushIsRemovedOnTime() {
        long expireAt = System.currentTimeMillis() + 60 * 60 * 1000;
        BaseNotification picture = new TitledImageNotification(21, "Fresh picks", "flipboard://showHomeFeed", images + "food-1.png", 0, null, new Bundle());
        new ExpiringNotification(picture, expireAt).show(app);
        Notification shown = notifications.getNotification(21);
        assertNotNull(shown);
        assertNotNull("picture not loaded", shown.extras.get(Notification.EXTRA_PICTURE));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(expireAt, alarm.getTriggerAtMs());
        Intent expiry = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationExpirationReceiver.class.getName(), expiry.getComponent().getClassName());
        new NotificationExpirationReceiver().onReceive(app, expiry);
        assertNull(notifications.getNotification(21));
    }

    /** Two expiring pushes each keep their own alarm, so both are taken down. */
    @Test
    public void twoExpiringPushesAreBothRemoved() {
        long expireAt = System.currentTimeMillis() + 60 * 60 * 1000;
        new ExpiringNotification(new TitledImageNotification(22, "Fresh picks", "flipboard://showHomeFeed", null, 0, null, new Bundle()), expireAt).show(app);
        new ExpiringNotification(new TitledImageNotification(23, "More picks", "flipboard://showHomeFeed", null, 0, null, new Bundle()), expireAt + 1000).show(app);
        assertEquals(2, notifications.size());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            new NotificationExpirationReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        }
        assertNull(notifications.getNotification(22));
        assertNull(notifications.getNotification(23));
    }

    /** A grouped push whose avatar can't be had is shown without it. */
    @Test
    public void groupWithMissingAvatarIsStillShown() {
        new GroupNotification(1, "flipboard://showNotifications", images + "nobody.png", "Ada and Ben followed you",
                new String[]{"Ada followed you", "Ben followed you"}, new Bundle()).show(app);
        Notification shown = notifications.getNotification(1);
        assertNotNull("not shown", shown);
        assertEquals("Ada and Ben followed you", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(shown.getLargeIcon());
    }

    /** The first-run reminder takes the user back into the first-run screens at their second page. */
    @Test
    public void firstLaunchReminderOpensFirstRun() {
        new FirstLaunchReminderNotification().show(app);
        new FirstLaunchReminderNotification().show(app);
        assertEquals(1, notifications.size());
        Intent open = shadowOf(notifications.getNotification(4).contentIntent).getSavedIntent();
        assertEquals(FirstRunActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("extra_first_run_start_page", 0));
    }
}
