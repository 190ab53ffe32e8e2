/*
 * The test puts the app in the background by building a GenericFragmentActivity and moving it
 * through pause and stop. It then injects a friend's message and waits for the app to request
 * NotificationPresenterService. Robolectric records started services instead of running them, so
 * the test drains the requests left by the start, picks out that service's intent, and runs the
 * service itself with it. The notification posted under id 1 is then checked for its title, its
 * text and the saved intent of its tap.
 */
package flipboard.flipchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.layer.sdk.messaging.IncomingMessages;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.json.JsonMapper;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/**
 * A message from a friend while no screen is in front becomes a system notification, posted by
 * NotificationPresenterService with the friend's name and the text; tapping it opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPresenterServiceTest {

    /**
     * This is kept so the teardown can close the screen the test left stopped but not destroyed.
     */
    private ActivityController<GenericFragmentActivity> left;

    @After
    public void closeScreens() {
        if (left != null) {
            left.close();
        }
    }

    @Test
    public void messageWhileAwayIsPostedAsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String friend = ChatTesting.createFriend("Away Friend");
        ChatTesting.signIn();
        FlipboardManager.sharedInstance.prefs.edit().putBoolean("pref_key_enable_conversations", true).commit();
        FLConversation conversation = ChatTesting.await(FlipchatRepository.getOrCreateConversation(friend), 1).get(0);
        // the user opens the app and leaves it again
        left = Robolectric.buildActivity(GenericFragmentActivity.class, GenericFragmentActivity.createIntent(app, null, 1)).setup().pause().stop();
        // Each call removes one recorded service intent, so the loop empties the queue and the
        // wait below sees only new requests.
        while (shadowOf(app).getNextStartedService() != null) {
            // drops the services the start asked for
        }

        IncomingMessages.receiveText(FlipchatRepository.layerClient, conversation.id, friend, "call me back");
        final AtomicReference<Intent> started = new AtomicReference<>();
        AppHost.settleUntil(() -> {
            // Each poll removes one intent; intents for any other service are dropped.
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && NotificationPresenterService.class.getName().equals(next.getComponent().getClassName())) {
                started.set(next);
            }
            return started.get() != null;
        }, 10000);
        assertNotNull("no notification service started", started.get());

        // The service is created and given one start command with the captured intent, flags 0 and
        // start id 1.
        Robolectric.buildService(NotificationPresenterService.class, started.get()).create().startCommand(0, 1);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHost.settleUntil(() -> shadowOf(notifications).getNotification(1) != null, 10000));
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.sent_you_a_message, "Away Friend"), shadowOf(posted).getContentTitle().toString());
        assertEquals(app.getString(R.string.conversation_sent_you, "Away Friend", "call me back"), shadowOf(posted).getContentText().toString());
        // getSavedIntent returns the intent the notification's PendingIntent wraps, which is what
        // a tap would start.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ConversationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(conversation.id, JsonMapper.fromJson(tap.getStringExtra("conversation"), FLConversation.class).id);
    }
}
