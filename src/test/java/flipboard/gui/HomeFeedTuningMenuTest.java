package flipboard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.AppHost;
import flipboard.util.FlipboardUtil;

/**
 * The tuning menu of a home feed item: "show less" tells the server, which leaves the item's story
 * out of the reader's feed from then on; tapping it again takes that back.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTuningMenuTest {

    @Test
    public void showLessDropsTheStoryFromTheFeedAndTappingAgainUndoes() throws Exception {
        Activity home = SignedIn.firstRunAndSignUp();
        Section cover = FlipboardManager.sharedInstance.currentUser.coverStoriesSection;
        FeedItem item = cover.items.get(0);
        String me = FlipboardManager.sharedInstance.currentUser.uid;
        assertTrue(coverStories(me).contains(item.getSourceURL()));

        FlipboardUtil.showFeedTuningMenu(cover, item, home.findViewById(R.id.main_pager));
        PopupWindow popover = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popover.isShowing());
        HomeFeedTuningMenu menu = (HomeFeedTuningMenu) popover.getContentView().findViewById(R.id.home_feed_tuning_menu);
        assertEquals(item.sourceDomain, menu.homeFeedTuningMenuList.muteSourceTextView.getText().toString());

        menu.findViewById(R.id.tuning_show_less_tile).performClick();
        AppHost.settleUntil(() -> !coverStories(me).contains(item.getSourceURL()), 5000);
        assertFalse(coverStories(me).contains(item.getSourceURL()));
        assertTrue(Screens.texts(menu).contains(home.getString(R.string.tune_less_description_without_topics)));

        menu.findViewById(R.id.tuning_show_less_tile).performClick();
        AppHost.settleUntil(() -> coverStories(me).contains(item.getSourceURL()), 5000);
        assertTrue(coverStories(me).contains(item.getSourceURL()));
    }

    /** The reader's cover stories as the server builds them now, as text. */
    private static String coverStories(String me) {
        try {
            return SignedIn.serverText("/v1/users/updateFeed/" + me, "sections=auth%2Fflipboard%2Fcoverstories");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
