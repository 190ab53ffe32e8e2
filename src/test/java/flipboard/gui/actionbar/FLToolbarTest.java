/*
 * Signs up, opens the first cover story in the detail reader, and drives the toolbar menu. Like is
 * tapped twice, and after each tap the server's commentary for the item is polled until the
 * reader's like appears and then disappears. The comment action must start the social card for
 * result, carrying the item's id.
 */
package flipboard.gui.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.SocialCardActivity;
import flipboard.app.R;
import flipboard.gui.SignedIn;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.AppHost;

/**
 * The reader's toolbar actions on an item: like (kept on the server, and taken back by a second
 * tap) and comment (the item's social card).
 */
@RunWith(RobolectricTestRunner.class)
public class FLToolbarTest {

    @Test
    public void likeIsKeptOnTheServerAndCommentOpensTheSocialCard() throws Exception {
        Activity home = SignedIn.firstRunAndSignUp();
        Section cover = FlipboardManager.sharedInstance.currentUser.coverStoriesSection;
        FeedItem item = cover.items.get(0);
        // The detail screen is opened straight on the cover section's toc remote id and the item
        // id, instead of by tapping through the feed.
        Intent intent = new Intent(home, DetailActivityStayOnRotation.class)
                .putExtra("sid", cover.tocSection.remoteid).putExtra("extra_current_item", item.id)
                .putExtra("extra_opened_from_section_fragment", true);
        Activity reader = AppHost.launch(intent);
        FLToolbar toolbar = (FLToolbar) reader.findViewById(R.id.toolbar);
        MenuItem like = toolbar.getMenu().findItem(R.id.menu_like);
        assertNotNull("no like action", like);
        String me = FlipboardManager.sharedInstance.currentUser.uid;

        // performIdentifierAction runs the menu item's action as a tap would.
        toolbar.getMenu().performIdentifierAction(R.id.menu_like, 0);
        AppHost.settleUntil(() -> liked(me, item), 5000);
        assertTrue(liked(me, item));
        // The local item flag is checked as well, so the model and the server agree after the
        // first tap.
        assertTrue(item.isLiked());

        toolbar.getMenu().performIdentifierAction(R.id.menu_like, 0);
        // The second tap takes the like back; the wait ends once the server no longer lists it.
        AppHost.settleUntil(() -> !liked(me, item), 5000);
        assertFalse(liked(me, item));

        toolbar.getMenu().performIdentifierAction(R.id.menu_comment, 0);
        // Read straight after the tap with no settle, so the card must be started within the tap
        // itself.
        Intent card = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(SocialCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(item.id, card.getStringExtra("extra_current_item"));
    }

    /** Whether the server has the reader among the item's likes. */
    private static boolean liked(String me, FeedItem item) {
        try {
            // The object is looked up by the item's social id, and the check looks for the quoted
            // word like anywhere in the answer's JSON text.
            return SignedIn.serverCall("/v1/social/commentary/" + me, "oid=" + item.getSocialId()).toString().contains("\"like\"");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
