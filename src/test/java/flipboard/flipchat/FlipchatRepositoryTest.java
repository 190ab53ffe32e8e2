/*
 * One test walks the chat backend end to end without any screen. It creates a friend, signs in and
 * gets the two-person conversation. It then sends a text while subscribed to
 * FlipchatRepository.changes, and reads the history back. The subscription is opened before the
 * send and closed only after the insert was seen or 5000 ms passed, so the change event cannot
 * slip by unobserved.
 */
package flipboard.flipchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.layer.sdk.changes.LayerChange;
import com.layer.sdk.messaging.LayerObject;
import com.layer.sdk.messaging.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;
import rx.Subscription;
import rx.functions.Action1;

/**
 * The chat backend: signed in through the app's own path (the content server's
 * authenticateWithLayer gives the token), a text sent to a friend comes back from the history and as
 * a change event.
 */
@RunWith(RobolectricTestRunner.class)
public class FlipchatRepositoryTest {

    @Test
    public void sentTextComesBackFromHistoryAndAsChange() throws Exception {
        String friend = ChatTesting.createFriend("Friend");
        ChatTesting.signIn();
        String me = FlipboardManager.sharedInstance.currentUser.uid;

        FLConversation conversation = ChatTesting.await(FlipchatRepository.getOrCreateConversation(friend), 1).get(0);
        // Two participants: the signed-in user and the friend.
        assertEquals(2, conversation.participants.size());
        assertEquals("Friend", conversation.getOnlyOtherParticipant().name);

        final List<LayerChange> changes = new CopyOnWriteArrayList<>();
        Subscription watching = FlipchatRepository.changes.subscribe(new Action1<LayerChange>() {
            @Override
            public void call(LayerChange change) {
                changes.add(change);
            }
        });
        // sendText emits the message as stored; await takes that one emission.
        List<FLMessage> sent = ChatTesting.await(FlipchatRepository.sendText(conversation, "hello there"), 1);
        // The client raises its change events on its own background thread.
        AppHost.settleUntil(() -> announced(changes), 5000);
        watching.unsubscribe();
        assertEquals("hello there", sent.get(0).message);
        assertEquals(me, sent.get(0).author.id);

        List<FLMessage> history = ChatTesting.await(FlipchatRepository.getMessages(conversation), 1);
        assertEquals(1, history.size());
        assertEquals("hello there", history.get(0).message);
        // This relies on FLMessage equality: the sent message and the one read from history must
        // compare equal.
        assertEquals(sent.get(0), history.get(0));

        assertTrue("no change event for the sent text: " + changes, announced(changes));
    }

    /**
     * Returns true when any collected change is an inserted message whose first part decodes to
     * "hello there". The |= keeps scanning every change, and the bytes are decoded with the
     * platform default charset.
     */
    private static boolean announced(List<LayerChange> changes) {
        boolean announced = false;
        for (LayerChange change : changes) {
            if (change.getObjectType() == LayerObject.Type.MESSAGE && change.getChangeType() == LayerChange.Type.INSERT) {
                Message message = (Message) change.getObject();
                announced |= "hello there".equals(new String(message.getMessageParts().get(0).getData()));
            }
        }
        return announced;
    }
}
