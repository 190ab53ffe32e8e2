/*
 * Checks the home feed's tuning menu, using the server's feed as the judge. The test signs up,
 * finds the first long-clickable article on the home pager, and confirms its source URL is in the
 * cover stories as the server builds them. It long-presses the article, picks the tuning row from
 * the share-options dialog and taps "show less" in the popover. It then waits until the server's
 * feed lacks that URL, taps again, and waits until the URL returns. article searches the view tree
 * depth first; coverStories fetches the feed as text.
 */
package flipboard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.R;
import flipboard.gui.item.DetailItem;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/**
 * The tuning menu of a home feed item, offered on its long press: "show less" tells the server, which leaves the item's story
 * out of the reader's feed from then on; tapping it again takes that back.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTuningMenuTest {

    @Test
    public void showLessDropsTheStoryFromTheFeedAndTappingAgainUndoes() throws Exception {
        Activity home = SignedIn.firstRunAndSignUp();
        View article = article(home.findViewById(R.id.main_pager));
        FeedItem item = ((DetailItem) article).getItem();
        String me = FlipboardManager.sharedInstance.currentUser.uid;
        // The feed response is searched as plain text, so any mention of the source URL counts as
        // present.
        assertTrue(coverStories(me).contains(item.getSourceURL()));

        // a long press on the article offers "Tune your feed", which opens the menu
        assertTrue(article.performLongClick());
        AppHost.settle();
        DialogFragment options = (DialogFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("item_share_options");
        ListView list = (ListView) options.getView().findViewById(R.id.list);
        // The adapter's items are option keys; the loop keeps the last index whose key is
        // option_show_tuning_menu, or -1 if there is none.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            row = "option_show_tuning_menu".equals(list.getAdapter().getItem(i)) ? i : row;
        }
        assertTrue("no tuning row", row >= 0);
        // Clicked with a null view; the list's item listener gets only the row position and id.
        list.performItemClick(null, row, row);
        // The popover is the latest PopupWindow the application shadow recorded.
        PopupWindow popover = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popover.isShowing());
        HomeFeedTuningMenu menu = (HomeFeedTuningMenu) popover.getContentView().findViewById(R.id.home_feed_tuning_menu);
        // The mute-source entry must show the item's source domain.
        assertEquals(item.sourceDomain, menu.homeFeedTuningMenuList.muteSourceTextView.getText().toString());

        menu.findViewById(R.id.tuning_show_less_tile).performClick();
        // The server applies "show less" in the background, so the feed is polled for up to 5 s
        // until the URL is gone.
        AppHost.settleUntil(() -> !coverStories(me).contains(item.getSourceURL()), 5000);
        assertFalse(coverStories(me).contains(item.getSourceURL()));
        // After "show less" the menu must show the description string for the case without topics.
        assertTrue(Screens.texts(menu).contains(home.getString(R.string.tune_less_description_without_topics)));

        // A second tap on the same tile takes back "show less", and the feed must hold the URL
        // again.
        menu.findViewById(R.id.tuning_show_less_tile).performClick();
        AppHost.settleUntil(() -> coverStories(me).contains(item.getSourceURL()), 5000);
        assertTrue(coverStories(me).contains(item.getSourceURL()));
    }

    /** The first article on the home pages that takes a long press. */
    private static View article(View view) {
        // Matches a long-clickable DetailItem whose item has a source URL; any other view falls
        // through to a search of its children, depth first.
        if (view instanceof DetailItem && view.isLongClickable() && ((DetailItem) view).getItem() != null
                && ((DetailItem) view).getItem().getSourceURL() != null) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = article(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The reader's cover stories as the server builds them now, as text. */
    private static String coverStories(String me) {
        try {
            return SignedIn.serverText("/v1/users/updateFeed/" + me, "sections=auth%2Fflipboard%2Fcoverstories");
        } catch (Exception e) {
            // Checked exceptions are wrapped as unchecked, so callers, including the settleUntil
            // conditions, need no try block.
            throw new IllegalStateException(e);
        }
    }
}
