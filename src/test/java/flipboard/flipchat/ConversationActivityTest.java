/*
 * Each test makes fresh friend accounts on the local server and signs in through ChatTesting. It
 * then gets or creates the conversation through FlipchatRepository, and only then launches
 * ConversationActivity with an intent built from it. Checks read the screen through
 * AppHost.visibleTexts, and waits go through settleUntil, because sends and incoming messages
 * complete on other threads. The audio test also starts a MediaPlayerService controller, held in a
 * field so the teardown can destroy it.
 */
package flipboard.flipchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.layer.sdk.messaging.IncomingMessages;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.AudioTesting;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.MediaPlayerService;
import flipboard.testing.AppHost;

/**
 * The conversation screen: it shows the other participant, a typed message is sent and listed,
 * replies come in, an audio card plays, delete ends the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    /**
     * This stays null except in the audio test, which is why the teardown checks for it.
     */
    private ServiceController<MediaPlayerService> controller;

    @After
    public void closeScreens() {
        // Runs after every test: screens are closed first, then the service, if one was started.
        AppHost.closeAll();
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void typedMessageIsSentAndShown() throws Exception {
        String friend = ChatTesting.createFriend("Chat Buddy");
        ChatTesting.signIn();
        // await with count 1 takes the first conversation the stream emits.
        final FLConversation conversation = ChatTesting.await(FlipchatRepository.getOrCreateConversation(friend), 1).get(0);

        final Activity activity = AppHost.launch(ConversationActivity.createIntent(RuntimeEnvironment.getApplication(), conversation));
        // "Chat Buddy" is the realName the friend's account was created with, so the screen shows
        // the other participant by that name.
        assertTrue(AppHost.visibleTexts(activity).toString(), AppHost.visibleTexts(activity).contains("Chat Buddy"));

        EditText input = (EditText) activity.findViewById(R.id.input_field);
        input.setText("lunch tomorrow?");
        activity.findViewById(R.id.send_button).performClick();
        // The field is cleared at once on click, before any send completes.
        assertEquals("", input.getText().toString());
        AppHost.settleUntil(() -> AppHost.visibleTexts(activity).contains("lunch tomorrow?"), 10000);
        // The check is repeated because settleUntil's result above is ignored.
        assertTrue(AppHost.visibleTexts(activity).toString(), AppHost.visibleTexts(activity).contains("lunch tomorrow?"));
        // the new row's animation ends and is reported finished to the list
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.message_list);
        // idleFor advances the main looper's clock by one second, running the posted animation
        // frames so the item animator can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("the list's item animation never finishes", list.getItemAnimator().isRunning());

        // Reading the history back from the repository shows the message was stored, not only
        // drawn.
        List<FLMessage> stored = ChatTesting.await(FlipchatRepository.getMessages(conversation), 1);
        assertEquals("lunch tomorrow?", stored.get(0).message);
    }

    /** Live messages: the friend's reply is added to the open chat; a message of another chat is not. */
    @Test
    public void repliesOfThisChatOnlyAreAdded() throws Exception {
        String friend = ChatTesting.createFriend("Reply Buddy");
        String other = ChatTesting.createFriend("Other Buddy");
        ChatTesting.signIn();
        FLConversation conversation = ChatTesting.await(FlipchatRepository.getOrCreateConversation(friend), 1).get(0);
        FLConversation elsewhere = ChatTesting.await(FlipchatRepository.getOrCreateConversation(other), 1).get(0);
        final Activity activity = AppHost.launch(ConversationActivity.createIntent(RuntimeEnvironment.getApplication(), conversation));

        // receiveText injects a message from the given participant into the given conversation id.
        // The other chat's message goes first, so it has had the same chance to appear by the time
        // the reply does.
        IncomingMessages.receiveText(FlipchatRepository.layerClient, elsewhere.id, other, "not for this chat");
        IncomingMessages.receiveText(FlipchatRepository.layerClient, conversation.id, friend, "sure, noon works");
        assertTrue(AppHost.visibleTexts(activity).toString(),
                AppHost.settleUntil(() -> AppHost.visibleTexts(activity).contains("sure, noon works"), 10000));
        // This runs pending work once more, so a late row or banner for the other chat would be
        // caught by the check below.
        AppHost.settle();
        // neither listed nor shown as a banner: the chat screen opts out of banners
        assertFalse(AppHost.visibleTexts(activity).toString().contains("not for this chat"));
    }

    /** Delete in the menu ends the chat: the screen closes, and a new send to the friend starts a new chat. */
    @Test
    public void deleteClosesAndForgetsTheChat() throws Exception {
        String friend = ChatTesting.createFriend("Gone Buddy");
        ChatTesting.signIn();
        FLConversation conversation = ChatTesting.await(FlipchatRepository.getOrCreateConversation(friend), 1).get(0);
        final Activity activity = AppHost.launch(ConversationActivity.createIntent(RuntimeEnvironment.getApplication(), conversation));

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.delete));
        assertTrue("still open", AppHost.settleUntil(activity::isFinishing, 10000));
        FLConversation again = ChatTesting.await(FlipchatRepository.getOrCreateConversation(friend), 1).get(0);
        // A different id shows the deleted conversation is no longer returned for that friend.
        assertNotEquals(conversation.id, again.id);
    }

    /** A shared audio item shows as a card whose tap plays it, and a second tap pauses it. */
    @Test
    public void audioCardPlaysAndPauses() throws Exception {
        String friend = ChatTesting.createFriend("Audio Buddy");
        ChatTesting.signIn();
        // This is the first item of a one-episode podcast section; the title check below expects
        // it to be "Episode 1".
        FeedItem episode = AudioTesting.podcastSection(1).items.get(0);
        FLConversation conversation = ChatTesting.await(FlipchatRepository.getOrCreateConversation(friend), 1).get(0);
        // The item is sent before the screen opens, so the history already holds the audio card
        // when it loads.
        ChatTesting.await(FlipchatRepository.sendItem(conversation, episode), 1);
        // The controller is created before launch, so the player service exists when the screen
        // plays through the audio manager.
        controller = AudioTesting.serviceForBinding();

        final Activity activity = AppHost.launch(ConversationActivity.createIntent(RuntimeEnvironment.getApplication(), conversation));
        // The play button exists only once the card's row has been bound, so this wait guards the
        // click below.
        assertTrue(AppHost.settleUntil(() -> activity.findViewById(R.id.play_button) != null, 5000));
        View card = activity.findViewById(R.id.item_view);
        card.performClick();
        final FLAudioManager audio = FlipboardManager.sharedInstance.getAudioManager();
        assertTrue("not playing", AppHost.settleUntil(audio::isPlaying, 5000));
        assertEquals("Episode 1", audio.getCurrentSong().title);
        // A second click on the same card toggles playback off.
        card.performClick();
        AppHost.settle();
        assertFalse(audio.isPlaying());
    }
}
