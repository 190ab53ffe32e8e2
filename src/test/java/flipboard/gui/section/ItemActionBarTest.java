/*
 * Tests the action bar under the first item on a section page, using a locally served section and
 * a signed-in reader. The like test clicks each button in turn and checks the result where it
 * lands: the likes feed on the server, the intent for the social card, and the share sheet
 * fragment. The rebind test hands the same bar a topic item and then a plain item to check which
 * controls show. The counts test sets commentary from a background thread and checks that the
 * counts text still appears on the bar.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.SectionActivity;
import flipboard.activities.SocialCardActivity;
import flipboard.model.CommentaryResult$Item;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/**
 * The action bar under an item on a section page: like (stored on the server), comment (the
 * item's social card) and share (the share options sheet).
 */
@RunWith(RobolectricTestRunner.class)
public class ItemActionBarTest {

    @Test
    public void likeCommentAndShareFromTheItemOnThePage() throws Exception {
        AppHost.pointAtLocalServer();
        // Signs in with the section plus the science topic, which the section page expects to
        // find.
        SectionScreen.signIn(SectionFragmentTest.TECHNOLOGY, "flipboard/topic/science");
        SectionActivity activity = SectionScreen.open(SectionFragmentTest.TECHNOLOGY);
        SectionPage page = SectionScreen.page(activity.sectionFragment, 0);
        ItemActionBar bar = SectionScreen.find(page.itemViews.get(0), ItemActionBar.class).get(0);
        // The first item view carries its FeedItem as its tag.
        FeedItem item = (FeedItem) page.itemViews.get(0).getTag();
        // The likes feed id is built from the signed-in user's uid.
        String likes = "flipboard/curator/likes/" + FlipboardManager.sharedInstance.currentUser.uid;
        // The item must not be liked before the click, or the check after it proves nothing.
        assertFalse(SectionScreen.feedOnServer(likes).contains("\"" + item.id + "\""));

        bar.likeButton.performClick();
        // A failed read counts as not liked yet, so polling goes on instead of failing at once.
        SectionScreen.settleUntil(() -> {
            try {
                return SectionScreen.feedOnServer(likes).contains("\"" + item.id + "\"");
            } catch (java.io.IOException e) {
                return false;
            }
        });
        assertTrue(item.isLiked());
        assertTrue(SectionScreen.feedOnServer(likes).contains("\"" + item.id + "\""));

        bar.commentButton.performClick();
        // The comment button opens the item's social card for the same item and section.
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertNotNull(card);
        assertEquals(SocialCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(item.id, card.getStringExtra("extra_current_item"));
        assertEquals(SectionFragmentTest.TECHNOLOGY, card.getStringExtra("sid"));

        // A condition that is already true, so this only waits for whatever a single settle pass
        // runs.
        SectionScreen.settleUntil(() -> true);
        bar.findViewById(flipboard.app.R.id.item_action_bar_share_button).performClick();
        // The share sheet is a fragment tagged "item_share_options", added asynchronously, so the
        // test waits for it.
        SectionScreen.settleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("item_share_options") != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("item_share_options"));
    }

    @Test
    public void rebindingTheBarShowsTheNewItemsFlipButtonAndTopicTag() throws Exception {
        AppHost.pointAtLocalServer();
        SectionScreen.signIn(SectionFragmentTest.TECHNOLOGY);
        SectionActivity activity = SectionScreen.open(SectionFragmentTest.TECHNOLOGY);
        SectionPage page = SectionScreen.page(activity.sectionFragment, 0);
        ItemActionBar bar = SectionScreen.find(page.itemViews.get(0), ItemActionBar.class).get(0);
        flipboard.service.Section section = activity.sectionFragment.section;

        FeedItem topicItem = new FeedItem();
        topicItem.type = "post";
        // A topic link and no shareable link: the bar hides the flip button and shows the related
        // topic.
        topicItem.canShareLink = false;
        flipboard.model.FeedSectionLink topic = new flipboard.model.FeedSectionLink();
        topic.type = "topic";
        topic.title = "Science";
        topic.remoteid = "flipboard/topic/science";
        topicItem.sectionLinks = new java.util.ArrayList<>(java.util.Collections.singletonList(topic));
        bar.bindItem(section, topicItem);
        assertEquals(View.GONE, bar.flipButton.getVisibility());
        assertEquals(View.VISIBLE, bar.relatedTopic.getVisibility());

        FeedItem plainItem = new FeedItem();
        plainItem.type = "post";
        // Rebinding the same bar to a plain item must undo both: the flip button shows again and
        // the topic tag hides.
        bar.bindItem(section, plainItem);
        assertEquals(View.VISIBLE, bar.flipButton.getVisibility());
        assertEquals(View.GONE, bar.relatedTopic.getVisibility());
    }

    @Test
    public void activityCountsFetchedInTheBackgroundShowUnderTheItem() throws Exception {
        AppHost.pointAtLocalServer();
        SectionScreen.signIn(SectionFragmentTest.TECHNOLOGY);
        SectionActivity activity = SectionScreen.open(SectionFragmentTest.TECHNOLOGY);
        SectionPage page = SectionScreen.page(activity.sectionFragment, 0);
        ItemActionBar bar = SectionScreen.find(page.itemViews.get(0), ItemActionBar.class).get(0);
        // The counts are set on the primary item, so that is the item the bar's text is expected
        // to follow.
        FeedItem item = ((FeedItem) page.itemViews.get(0).getTag()).getPrimaryItem();
        CommentaryResult$Item counts = new CommentaryResult$Item();
        counts.likeCount = 1;
        counts.commentCount = 2;

        // commentary may come back on a request thread
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Exceptions on this thread would not fail the test, so they are kept and asserted after
        // the join.
        Thread request = new Thread(() -> {
            try {
                item.setCommentary(counts, System.currentTimeMillis());
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        request.start();
        // join makes sure the commentary is set before the UI is settled and checked.
        request.join();
        SectionScreen.settleUntil(() -> bar.activityText.getVisibility() == View.VISIBLE);

        assertNull(String.valueOf(failure.get()), failure.get());
        assertEquals(View.VISIBLE, bar.activityText.getVisibility());
        // One like is singular and two comments plural, joined with a middle dot.
        assertEquals("1 like · 2 comments", bar.activityText.getText().toString());
    }
}
