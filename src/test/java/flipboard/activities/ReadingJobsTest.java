/*
 * Covers reading a followed section: its feed screen, the detail reader, the social card's reply
 * box and the compose screen that posts to a linked service. Each test signs up a fresh user and
 * follows the same feed. It then opens the feed through openSection, which waits for items so that
 * firstArticle can pick a real article. The screens under test are started directly with the
 * extras the app's own taps would add. Results are checked on screen or by reading the local
 * server's social endpoints, keyed by the current user's uid and the item's social id.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.AppHost;

/**
 * Reading: a section's feed, an item in the detail reader, and its social card with a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {
    /**
     * Remote id of the feed every test follows on the local server.
     */
    private static final String TECH = "flipboard/feed/harbor-tech";

    @Before
    public void setUp() throws Exception {
        AppHost.pointAtLocalServer();
    }

    /** Opens a followed section the way the app does and waits for its first pages. */
    private static SectionActivity openSection(Section section) throws Exception {
        // The cast assumes the section's own launch intent lands on SectionActivity.
        SectionActivity activity = (SectionActivity) AppHost.launch(section.createLaunchIntent(JobHost.app(), null));
        // Returns as soon as the list is non-null and holds at least one item; later pages may
        // still be loading.
        JobHost.await("items loaded", () -> section.items != null && !section.items.isEmpty());
        return activity;
    }

    /**
     * Skips status items and items without an id or title. If none are left, it fails with the
     * section's remote id in the message rather than returning null.
     */
    private static FeedItem firstArticle(Section section) {
        for (FeedItem item : section.items) {
            if (item.id != null && item.title != null && !item.isStatus()) {
                return item;
            }
        }
        throw new AssertionError("no article in " + section.tocSection.remoteid);
    }

    /** Job: a section's feed host shows the section's items from the server. */
    @Test
    public void sectionShowsItsFeed() throws Exception {
        JobHost.signUp("reader@example.com", "Rae Reader");
        Section section = JobHost.follow(TECH, "Harbor Tech");
        SectionActivity activity = openSection(section);

        // Checks that the fragment is bound to the section that was opened, not merely that some
        // feed is shown.
        assertEquals(TECH, activity.sectionFragment.section.tocSection.remoteid);
        FeedItem item = firstArticle(section);
        JobHost.await("item shown", () -> String.join(" | ", JobHost.allTexts(activity.getWindow().getDecorView())).contains(item.title));
    }

    /** Job: an item opens in the detail reader as the section's item tap opens it. */
    @Test
    public void detailReaderShowsItem() throws Exception {
        JobHost.signUp("detail@example.com", "Dee Detail");
        Section section = JobHost.follow(TECH, "Harbor Tech");
        openSection(section);
        FeedItem item = firstArticle(section);

        // The extras are those a tap in the section's feed would send: section id, item id, and
        // the flag saying the tap came from the section fragment.
        Intent intent = new Intent(JobHost.app(), DetailActivityStayOnRotation.class)
                .putExtra("sid", TECH).putExtra("extra_current_item", item.id)
                .putExtra("extra_opened_from_section_fragment", true);
        DetailActivity detail = JobHost.start(DetailActivityStayOnRotation.class, intent);
        assertFalse(detail.isFinishing());
        assertEquals(item.id, detail.currentItem2.id);
        flipboard.gui.FLWebView page = JobHost.find(detail.getWindow().getDecorView(), flipboard.gui.FLWebView.class);
        // The reader's web view must have loaded the article's source URL.
        assertEquals(item.sourceURL, shadowOf(page).getLastLoadedUrl());
    }

    /** Job: the social card of an item takes a comment, which the server keeps. */
    @Test
    public void socialCardPostsComment() throws Exception {
        JobHost.signUp("commenter@example.com", "Cam Commenter");
        Section section = JobHost.follow(TECH, "Harbor Tech");
        openSection(section);
        FeedItem item = firstArticle(section);

        Intent intent = new Intent(JobHost.app(), SocialCardActivity.class)
                .putExtra("sid", TECH).putExtra("extra_current_item", item.getIdString())
                .putExtra("extraNavFrom", "layout_item");
        SocialCardActivity card = JobHost.start(SocialCardActivity.class, intent);
        assertFalse(card.isFinishing());
        EditText reply = (EditText) card.findViewById(R.id.social_card_reply_box);
        assertNotNull(reply);
        reply.setText("Great read, thanks");
        card.findViewById(R.id.social_card_send_button).performClick();

        // Comments are stored under the primary item's social id, so the same oid is used to read
        // them back.
        String oid = item.getPrimaryItem().getSocialId();
        // Read back from the server for the current user until the posted text appears.
        JobHost.await("comment stored", () -> JobHost.server("/v1/social/commentary/"
                + FlipboardManager.sharedInstance.currentUser.uid + "?oid=" + oid).toString().contains("Great read, thanks"));
    }

    /** Job: an item is posted with a comment to a signed-in social service, from its compose screen. */
    @Test
    public void composePostsItemToService() throws Exception {
        JobHost.signUp("poster@example.com", "Pat Poster");
        // Links a "socialnet" account, so getAccount("socialnet") below returns it for the compose
        // call.
        JobHost.linkService("socialnet", "noor", "socialnet-pass");
        Section section = JobHost.follow(TECH, "Harbor Tech");
        SectionActivity from = openSection(section);
        FeedItem item = firstArticle(section);

        flipboard.util.SocialHelper.composePostToAccount(FlipboardManager.sharedInstance.currentUser.getAccount("socialnet"),
                from, item, section, flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom.detail);
        // composePostToAccount only asks to start compose; the captured intent is checked and then
        // launched by hand.
        Intent intent = JobHost.next(from);
        assertEquals(ComposeActivity.class.getName(), intent.getComponent().getClassName());
        ComposeActivity compose = JobHost.start(ComposeActivity.class, intent);
        String texts = String.join(" | ", JobHost.allTexts(compose.getWindow().getDecorView()));
        // The compose screen must show the linked account's display name and the article's URL.
        assertTrue(texts, texts.contains("Noor Aziz") && texts.contains(item.sourceURL));

        ((EditText) compose.findViewById(R.id.compose_post)).setText("Have a look at this");
        compose.findViewById(R.id.compose_send).performClick();
        // Sending has to finish the screen with RESULT_OK, and the server's activity for this item
        // must then name the service.
        JobHost.await("posted", compose::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(compose).getResultCode());
        String oid = item.getPrimaryItem().getSocialId();
        assertTrue(JobHost.server("/v1/social/activity/" + FlipboardManager.sharedInstance.currentUser.uid + "?oid=" + oid).toString().contains("socialnet"));

        // Targets picked in the account chooser stay on the account and show when compose opens again.
        Intent own = JobHost.intent(ComposeActivity.class).putExtra("extra_nav_from", "detail");
        ComposeActivity picker = JobHost.start(ComposeActivity.class, own);
        // Feeds the fragment the result an account chooser would return: the flipboard account and
        // a share target list holding "mag-1" and "Harbor Reads".
        picker.fragment.onActivityResult(7801, android.app.Activity.RESULT_OK, new Intent().putExtra("flipboard.extra.selectedAccount", "flipboard")
                .putStringArrayListExtra("flipboard.extra.selectedShareTargets", new java.util.ArrayList<>(java.util.Arrays.asList("mag-1", "Harbor Reads"))));
        picker.finish();
        // putExtra changes the same intent object, so this reopen carries both the nav source and
        // the chosen account.
        String again = JobHost.texts(JobHost.start(ComposeActivity.class, own.putExtra("flipboard.extra.selectedAccount", "flipboard")));
        assertTrue(again, again.contains("Harbor Reads"));
    }
}
