/*
 * Drives the send-to-friend path from start to finish against the test server. ChatTesting creates
 * a sharer, signs in, creates a reader who follows the signed-in user, and the conversations
 * preference is turned on; then an item is sent into a chat with the sharer. The test opens that
 * chat, taps the item's flip button, types a comment and taps the first friend row. It then polls
 * Robolectric's started-activity queue for the chat that row opens, reads that conversation back
 * from the intent's JSON extra and asks the repository for its messages.
 */
package flipboard.flipchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.app.R;
import flipboard.json.JsonMapper;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/**
 * Sending an item to a friend: the flip button of an item card opens the flip sheet, whose friend
 * row sends the item (after the typed comment) to a chat with that friend and opens that chat once.
 */
@RunWith(RobolectricTestRunner.class)
public class SendToFriendTest {

    @After
    public void closeScreens() {
        // Runs after every test, passed or failed, so screens launched through AppHost do not
        // carry over into the next test.
        AppHost.closeAll();
    }

    @Test
    public void flipSheetSendsItemAndCommentToFriend() throws Exception {
        String sharer = ChatTesting.createFriend("Item Sharer");
        ChatTesting.signIn();
        String me = FlipboardManager.sharedInstance.currentUser.uid;
        String reader = ChatTesting.createFriend("Keen Reader");
        // The reader follows the signed-in user, and the friend list in the flip sheet is expected
        // to show this reader as its first row.
        ChatTesting.follow(reader, me);
        // commit() writes the preference synchronously, so it is already set before the chat
        // screen launches below.
        FlipboardManager.sharedInstance.prefs.edit().putBoolean("pref_key_enable_conversations", true).commit();

        FeedItem item = ChatTesting.serverItem("flipboard/feed/harbor-tech", "harbor-1");
        // ChatTesting.await is given the number of results expected, one conversation here, and
        // get(0) takes it; the item is then sent so the chat holds a card with a flip button.
        FLConversation shared = ChatTesting.await(FlipchatRepository.getOrCreateConversation(sharer), 1).get(0);
        ChatTesting.await(FlipchatRepository.sendItem(shared, item), 1);

        final Activity chat = AppHost.launch(ConversationActivity.createIntent(RuntimeEnvironment.getApplication(), shared));
        // The flip button exists only once the item message is drawn, so the test waits up to 5000
        // ms; the visible texts become the failure message to show what the screen held instead.
        assertTrue(AppHost.visibleTexts(chat).toString(), AppHost.settleUntil(() -> chat.findViewById(R.id.flip_button) != null, 5000));
        chat.findViewById(R.id.flip_button).performClick();
        final RecyclerView friends = (RecyclerView) chat.findViewById(R.id.friends_list);
        assertNotNull("no flip sheet", friends);
        assertTrue("no friends listed", AppHost.settleUntil(() -> friends.getChildCount() > 0, 5000));
        ((EditText) chat.findViewById(R.id.flip_ui_commentary)).setText("you will like this");
        View row = friends.getChildAt(0);
        // Digits are stripped before comparing, so a generated user name such as keenreader42
        // still matches keenreader.
        assertEquals("keenreader", ((TextView) row.findViewById(R.id.name)).getText().toString().replaceAll("[0-9]", ""));
        // The comment is typed before this tap because the tap sends it together with the item.
        row.performClick();

        Intent opened = null;
        // Polls up to 40 times at 250 ms each, about 10 seconds in all; settleUntil with a
        // condition that is never true just runs pending work for the full 250 ms before each
        // check.
        for (int i = 0; i < 40 && opened == null; i++) {
            AppHost.settleUntil(() -> false, 250);
            opened = shadowOf(chat).getNextStartedActivity();
        }
        assertNotNull("no chat opened", opened);
        FLConversation withReader = JsonMapper.fromJson(opened.getStringExtra("conversation"), FLConversation.class);
        assertEquals("Keen Reader", withReader.getOnlyOtherParticipant().name);
        AppHost.settle();
        // After one more settle, any further started activity would mean the row opened the chat
        // twice.
        assertNull("the chat was opened twice", shadowOf(chat).getNextStartedActivity());

        // The comment must be at index 0 and the item at index 1, so the comment is sent before
        // the item.
        List<FLMessage> sent = ChatTesting.await(FlipchatRepository.getMessages(withReader), 2);
        assertEquals(2, sent.size());
        assertEquals("you will like this", sent.get(0).message);
        assertEquals("harbor-1", sent.get(1).feedItem.id);
    }
}
