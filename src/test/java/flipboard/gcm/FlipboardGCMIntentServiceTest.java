/*
 * Feeds push intents to FlipboardGCMIntentService through Robolectric and checks the notifications
 * and registration that result. Each test starts with NotificationHelper.store reset and the app
 * pointed at the local server. deliver builds and creates the intent service, runs it with the
 * intent, then settles the work it posted; push only sets the receive action first. Notifications
 * are read back through the shadow of the notification manager. The registration test takes
 * started-service intents from the application shadow and delivers them the same way.
 */
package flipboard.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import flipboard.notifications.ClearNotificationReceiver;
import flipboard.notifications.NotificationHelper;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.testing.AppHost;

/** Push messages as the GCM stand-in hands them to the app's push service, and the device's registration. */
@RunWith(RobolectricTestRunner.class)
public class FlipboardGCMIntentServiceTest {
    /**
     * Application pointed at the local test server, set again before each test.
     */
    private Application app;
    /**
     * Shadow of the system notification manager; every assertion reads posted notifications from
     * it.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void start() throws Exception {
        // Reset before each test so whatever this static field holds does not carry over between
        // tests.
        NotificationHelper.store = null;
        app = AppHost.pointAtLocalServer();
        AppHost.settle();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Hands the intent to the push service the way the GCM client's service does. */
    private void deliver(Intent intent) {
        // handleIntent runs the service's onHandleIntent on the test thread, so its work is
        // finished before settle runs the tasks it posted.
        Robolectric.buildIntentService(FlipboardGCMIntentService.class, intent).create().handleIntent();
        AppHost.settle();
    }

    private void push(Intent message) {
        // The GCM receive action makes the service treat the intent as an incoming message rather
        // than a registration result.
        deliver(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
    }

    /**
     * Builds a followedYou group JSON; a null image leaves out the image key, so follow("Ben",
     * null) yields {"type":"followedYou","text":"Ben followed
     * you","actor":{"name":"Ben","userid":"u-Ben"}}. Names are inserted unescaped, so they must
     * hold no quotes.
     */
    private static String follow(String name, String image) {
        return "{\"type\":\"followedYou\",\"text\":\"" + name + " followed you\",\"actor\":{\"name\":\"" + name + "\",\"userid\":\"u-" + name
                + "\"" + (image == null ? "" : ",\"image\":\"" + image + "\"") + "}}";
    }

    @Test
    public void pushWithLinkBecomesANotificationThatOpensTheLink() {
        push(new Intent().putExtra("uid", "0").putExtra("alert", "Your magazine has a new reader")
                .putExtra("actionURL", "flipboard://showSection/flipboard%2Ftopic%2Fscience").putExtra("dateSent", "1700000000"));
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Your magazine has a new reader", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // dateSent is given in seconds and the notification's when is in milliseconds, so
        // 1700000000 must become 1700000000000.
        assertEquals(1700000000L * 1000, shown.when);
        // getSavedIntent returns the intent the PendingIntent was made from, so the target
        // component and link can be checked without firing it.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(FlipboardUrlHandler.class.getName(), open.getComponent().getClassName());
        assertEquals("flipboard://showSection/flipboard%2Ftopic%2Fscience", open.getDataString());
        // The delete intent must be set, because the grouping test below relies on it to clear the
        // group.
        Intent clear = shadowOf(shown.deleteIntent).getSavedIntent();
        assertEquals(ClearNotificationReceiver.class.getName(), clear.getComponent().getClassName());
    }

    /** Follows are grouped under one notification until the user clears it. */
    @Test
    public void followsAreGroupedUntilCleared() throws Exception {
        String avatar = AppHost.server().getBaseUrl() + "/images/avatar-default.png";
        // ignoreUid arrives as TRUE here and as true below, so the service's check must ignore
        // case.
        push(new Intent().putExtra("ignoreUid", "TRUE").putExtra("group", follow("Ada", avatar)));
        // Grouped follows are posted under id 1, and every later getNotification(1) reads that
        // same slot.
        Notification first = notifications.getNotification(1);
        assertEquals("Ada followed you", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The large icon comes from the actor's image URL on the local server, so a non-null icon
        // shows the image was fetched before posting.
        assertNotNull("avatar not loaded", first.getLargeIcon());

        push(new Intent().putExtra("ignoreUid", "true").putExtra("group", follow("Ben", null)));
        // Ben's push replaces the same notification rather than adding one: the count stays 1, the
        // title joins both names, and there is one text line per follow.
        assertEquals(1, notifications.size());
        Notification grouped = notifications.getNotification(1);
        assertEquals("Ada and Ben followed you", grouped.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(2, grouped.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);

        // swiping it away sends the delete intent; the next follow starts a new group
        new ClearNotificationReceiver().onReceive(app, shadowOf(grouped.deleteIntent).getSavedIntent());
        // The notification is gone after the clear.
        assertEquals(0, notifications.size());
        // Cy being titled alone shows the kept list of follows was emptied as well, not only the
        // notification.
        push(new Intent().putExtra("ignoreUid", "true").putExtra("group", follow("Cy", null)));
        assertEquals("Cy followed you", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /** Follows without an actor are shown too, alone and grouped. */
    @Test
    public void followsWithoutActorAreShown() {
        // No actor object is sent, so the text field alone must supply the title.
        push(new Intent().putExtra("ignoreUid", "true").putExtra("group", "{\"type\":\"followedYou\",\"text\":\"A reader followed you\"}"));
        assertEquals("A reader followed you", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        push(new Intent().putExtra("ignoreUid", "true").putExtra("group", "{\"type\":\"followedYou\",\"text\":\"Another reader followed you\"}"));
        assertEquals(1, notifications.size());
        // Two follows without actors still merge into one notification with two lines.
        assertEquals(2, notifications.getNotification(1).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
    }

    /** A push for another user or without text is dropped. */
    @Test
    public void pushesThatCannotBeShownAreDropped() {
        // A uid other than the user's is dropped even with alert text and a link.
        push(new Intent().putExtra("uid", "12345").putExtra("alert", "for someone else").putExtra("actionURL", "flipboard://x"));
        // No alert text, and a dateSent that is not a number.
        push(new Intent().putExtra("uid", "0").putExtra("actionURL", "flipboard://x").putExtra("dateSent", "yesterday"));
        // A group value that is not JSON.
        push(new Intent().putExtra("uid", "0").putExtra("group", "{not json"));
        // None of the three pushes may post anything.
        assertEquals(0, notifications.size());
    }

    /** A user the server knows gets the device registered, and the id reported to the server. */
    @Test
    public void deviceIsRegisteredForTheUser() {
        // granted at install, as the app targets API 22
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.RECEIVE");
        // Setting a uid on the current user starts registration; after settling, the request waits
        // in the application's started-service queue.
        FlipboardManager.sharedInstance.currentUser.setUid("4242");
        AppHost.settle();
        Intent registration = shadowOf(app).getNextStartedService();
        assertNotNull("no registration", registration);
        // Handing that started intent to the push service lets it store a registration id, which
        // must be non-empty.
        deliver(registration);
        assertTrue(GCMRegistrar.getRegistrationId(app).length() > 0);
        // Reporting the id to the server happens in the background, so the test polls for up to 10
        // seconds.
        assertTrue("not registered on the server", AppHost.settleUntil(() -> GCMRegistrar.isRegisteredOnServer(app), 10000));

        // a later sign-in keeps the id; once it is dropped, as after a failed server
        // registration, the next sign-in makes a new one
        String first = GCMRegistrar.getRegistrationId(app);
        // setUser with the same user repeats a sign-in, which must keep the stored id unchanged.
        FlipboardManager.sharedInstance.setUser(FlipboardManager.sharedInstance.currentUser);
        AppHost.settle();
        assertEquals(first, GCMRegistrar.getRegistrationId(app));
        GCMRegistrar.unregister(app);
        // Drains every queued service start, including any that unregister queued, so the read
        // below sees only what the next sign-in starts.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        FlipboardManager.sharedInstance.setUser(FlipboardManager.sharedInstance.currentUser);
        AppHost.settle();
        registration = shadowOf(app).getNextStartedService();
        assertNotNull("not registered again", registration);
        deliver(registration);
        // The new registration must produce an id different from the first one.
        assertNotEquals(first, GCMRegistrar.getRegistrationId(app));
        assertTrue("not registered on the server again", AppHost.settleUntil(() -> GCMRegistrar.isRegisteredOnServer(app), 10000));
    }
}
