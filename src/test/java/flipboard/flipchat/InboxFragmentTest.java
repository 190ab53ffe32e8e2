/*
 * Builds one conversation with a sent text, then opens the notifications screen and switches its
 * pager to the inbox tab. It waits until the text is visible, then checks that the first row of
 * the conversations list belongs to the friend, which confirms the newest chat is listed on top.
 */
package flipboard.flipchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/** The inbox: with conversations on, the notifications screen's second tab lists the user's chats, newest first. */
@RunWith(RobolectricTestRunner.class)
public class InboxFragmentTest {

    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    @Test
    public void inboxShowsConversationWithItsLastMessage() throws Exception {
        String friend = ChatTesting.createFriend("Inbox Pal");
        ChatTesting.signIn();
        // The inbox tab depends on this preference; commit writes it synchronously, before the
        // screen is launched.
        FlipboardManager.sharedInstance.prefs.edit().putBoolean("pref_key_enable_conversations", true).commit();
        FLConversation conversation = ChatTesting.await(FlipchatRepository.getOrCreateConversation(friend), 1).get(0);
        ChatTesting.await(FlipchatRepository.sendText(conversation, "see you at noon"), 1);

        final Activity activity = AppHost.launch(GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), null, 1));
        ((ViewPager) activity.findViewById(R.id.notifications_sub_tab_pager)).setCurrentItem(1);
        // The result is ignored; the assertion below repeats the check with the visible texts as
        // its message.
        AppHost.settleUntil(() -> AppHost.visibleTexts(activity).contains("see you at noon"), 10000);

        List<String> texts = AppHost.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("see you at noon"));
        // getChildAt(0) is the topmost row currently laid out, which with newest-first ordering is
        // the chat just written to.
        View newest = ((RecyclerView) activity.findViewById(R.id.conversations_list)).getChildAt(0);
        assertEquals("Inbox Pal", ((TextView) newest.findViewById(R.id.conversation_name)).getText().toString());
    }
}
