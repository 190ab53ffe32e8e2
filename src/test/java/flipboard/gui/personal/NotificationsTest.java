/*
 * Checks the notifications tab after server-side events that concern the reader. The signed-in
 * test has a second reader follow the test reader and comment on one of the reader's flips,
 * through direct server calls, and then simulates a pull-to-refresh. After that it taps each
 * notification and checks the intent it starts. The signed-out test opens the notifications screen
 * with no sign-in at all and follows its sign-up button. Tab and page access come from
 * HomeTabsTest's helpers.
 */
package flipboard.gui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonParser;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.SectionActivity;
import flipboard.app.R;
import flipboard.gui.Screens;
import flipboard.gui.SignedIn;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/**
 * The notifications list: after pulling to refresh a signed-in reader sees who followed them and
 * who commented on their flip, and opens that person or the flip's social card; a reader who is
 * not signed in is offered the sign-up instead.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void newFollowerOpensTheirProfileAndACommentItsSocialCard() throws Exception {
        Activity home = SignedIn.firstRunAndSignUp();
        String me = FlipboardManager.sharedInstance.currentUser.uid;
        String other = SignedIn.otherReader("Nadia Follower");
        // The other reader follows the test reader, whose uid is passed as serviceUserid.
        SignedIn.serverCall("/v1/social/follow/" + other, "service=flipboard&serviceUserid=" + me);
        // the reader flipped a story elsewhere, and the follower comments on that flip
        FeedItem story = FlipboardManager.sharedInstance.currentUser.coverStoriesSection.items.get(0);
        SignedIn.serverCall("/v1/curator/createMagazine/" + me, "title=Keepers&link=" + URLEncoder.encode(story.getSourceURL(), "UTF-8"));
        String flip = null;
        // Each line of the reply is a separate JSON object; the last line containing "flippedFrom"
        // gives the flip's id, since later matches overwrite earlier ones.
        for (String line : SignedIn.serverText("/v1/users/updateFeed/" + me, "sections=" + URLEncoder.encode("flipboard/user/" + me, "UTF-8")).split("\n")) {
            if (line.contains("\"flippedFrom\"")) {
                flip = new JsonParser().parse(line).getAsJsonObject().get("id").getAsString();
            }
        }
        assertNotNull("no flip", flip);
        // The other reader comments on that flip; the text is already URL-encoded.
        SignedIn.serverCall("/v1/social/reply/" + other, "oid=" + flip + "&text=Nice%20find");

        ViewPager pager = (ViewPager) home.findViewById(R.id.main_pager);
        HomeTabsTest.tab(home, 3);
        View notifications = HomeTabsTest.page(pager, 3);
        ListView list = (ListView) notifications.findViewById(R.id.notifications_list);
        // pulled down: the list refreshes
        ((SwipeRefreshLayout) notifications.findViewById(R.id.swipe_container)).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) HomeTabsTest.fragment(pager, 3)).onRefresh();
        // The result is not checked here; tap() asserts later that the row is present.
        AppHost.settleUntil(() -> Screens.withText(list, "Nadia Follower commented: Nice find") != null, 10000);

        // the follow opens the follower's profile
        tap(list, "Nadia Follower is now following you");
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), opened.getComponent().getClassName());
        // Only the end of "sid" is checked, and it must be the follower's id.
        assertTrue(opened.getStringExtra("sid"), opened.getStringExtra("sid").endsWith(other));

        // the comment opens the social card of the flip, showing the comment
        tap(list, "Nadia Follower commented: Nice find");
        Intent card = shadowOf(home).getNextStartedActivity();
        assertEquals(GenericFragmentActivity.class.getName(), card.getComponent().getClassName());
        Activity social = AppHost.launch(card);
        AppHost.settleUntil(() -> AppHost.visibleTexts(social).contains("Nice find"), 10000);
        assertTrue(AppHost.visibleTexts(social).toString(), AppHost.visibleTexts(social).contains("Nice find"));
    }

    private static void tap(ListView list, String text) {
        // Finds the row by its visible text and climbs to the list's direct child, because
        // performItemClick needs the row and its adapter position.
        View row = Screens.withText(list, text);
        assertNotNull(text + " not in " + Screens.texts(list), row);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    @Test
    public void signedOutReaderIsOfferedTheSignUp() throws Exception {
        Application app = AppHost.pointAtLocalServer();
        // Opens the notifications screen straight from its intent, with no signed-in user, so the
        // sign-up offer shows in place of the list.
        Intent intent = GenericFragmentActivity.createIntent(app, app.getString(R.string.content_guide_notifications_section_display_name), 1);
        Activity screen = AppHost.launch(intent);
        assertTrue(AppHost.visibleTexts(screen).contains(app.getString(R.string.email_subscription_title_ten_for_today)));
        screen.findViewById(R.id.email_subscription_button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), next.getComponent().getClassName());
        // The sign-up screen is told which screen sent the reader.
        assertEquals("notification_list", next.getStringExtra("extra_nav_from"));
    }
}
