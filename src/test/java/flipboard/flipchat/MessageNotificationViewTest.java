/*
 * Signs in, enables conversations and opens a screen, then checks two cases on the same
 * conversation. The user's own sent text must add no banner. A text injected from the friend must
 * add a MessageNotificationView to the screen's content frame, and clicking it must start
 * ConversationActivity for that conversation. banner scans only the direct children of
 * android.R.id.content, where the test expects the banner to be attached.
 */
package flipboard.flipchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.layer.sdk.messaging.IncomingMessages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.json.JsonMapper;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/** A message from a friend (not one of the user's own) while a screen is in front shows as a banner that opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationViewTest {

    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    @Test
    public void incomingMessageShowsBannerThatOpensConversation() throws Exception {
        String friend = ChatTesting.createFriend("Banner Friend");
        ChatTesting.signIn();
        FlipboardManager.sharedInstance.prefs.edit().putBoolean("pref_key_enable_conversations", true).commit();
        FLConversation conversation = ChatTesting.await(FlipchatRepository.getOrCreateConversation(friend), 1).get(0);
        final Activity front = AppHost.launch(GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), null, 1));

        // the user's own message gives no banner
        ChatTesting.await(FlipchatRepository.sendText(conversation, "my own words"), 1);
        // settle runs queued work, so any banner the own message would trigger already exists
        // before the null check.
        AppHost.settle();
        assertNull("a banner for the user's own message", banner(front));

        IncomingMessages.receiveText(FlipchatRepository.layerClient, conversation.id, friend, "are you around?");
        // The expected text is formatted from the same string resource with the friend's name and
        // the message, so the check follows the resource's wording.
        final String shown = front.getString(R.string.conversation_sent_you, "Banner Friend", "are you around?");
        assertTrue(AppHost.visibleTexts(front).toString(), AppHost.settleUntil(() -> AppHost.visibleTexts(front).contains(shown), 10000));

        MessageNotificationView banner = banner(front);
        assertNotNull(banner);
        banner.performClick();
        // Robolectric records the started intent instead of running it; getNextStartedActivity
        // returns and removes it.
        Intent opened = shadowOf(front).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        // The conversation travels as JSON in the "conversation" extra; only its id is compared.
        assertEquals(conversation.id, JsonMapper.fromJson(opened.getStringExtra("conversation"), FLConversation.class).id);
    }

    private static MessageNotificationView banner(Activity front) {
        ViewGroup content = (ViewGroup) front.findViewById(android.R.id.content);
        // Returns the first banner among the direct children, or null when there is none.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MessageNotificationView) {
                return (MessageNotificationView) content.getChildAt(i);
            }
        }
        return null;
    }
}
