/*
 * Checks comment moderation on an item's social card against the local server. The test signs up
 * and has another reader reply to the first cover story through a direct server call. It opens the
 * social card from the for-result intent the app started, posts the reader's own comment, flags
 * the other comment and removes the own one. menu drives a comment's overflow popup and
 * tapPositive confirms the dialog fragment found by tag, each settling pending work afterwards.
 * The final server call shows the removal reached the server while the flagged comment stays
 * there.
 */
package flipboard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.AppHost;
import flipboard.toolbox.usage.UsageEvent$SocialCardNavFrom;
import flipboard.util.SocialHelper;

/**
 * The comments of an item's social card: another reader's comment can be flagged, which hides it
 * and mutes its author; the reader's own comment can be removed, also on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentaryListTest {

    @Test
    public void othersCommentIsFlaggedAwayAndOwnCommentRemoved() throws Exception {
        FlipboardActivity home = (FlipboardActivity) SignedIn.firstRunAndSignUp();
        Section cover = FlipboardManager.sharedInstance.currentUser.coverStoriesSection;
        FeedItem item = cover.items.get(0);
        String other = SignedIn.otherReader("Omar Commenter");
        // The reply is posted as the other reader straight on the server before the card opens, so
        // it is among the comments the card loads.
        SignedIn.serverCall("/v1/social/reply/" + other, "oid=" + item.getSocialId() + "&text=Loved%20this");

        SocialHelper.openSocialCard(item, cover, home, UsageEvent$SocialCardNavFrom.values()[0]);
        // openSocialCard starts the card for a result; the test launches that recorded intent
        // itself to get the card activity.
        Activity card = AppHost.launch(shadowOf(home).getNextStartedActivityForResult().intent);
        CommentaryList comments = (CommentaryList) card.findViewById(R.id.social_card_scrollview);
        // No assertion here; if the comment never shows, the menu helper fails later when it finds
        // no view.
        AppHost.settleUntil(() -> Screens.withText(comments, "Loved this") != null, 10000);

        // the reader comments too
        ((EditText) card.findViewById(R.id.social_card_reply_box)).setText("My own take");
        card.findViewById(R.id.social_card_send_button).performClick();
        AppHost.settleUntil(() -> Screens.withText(comments, "My own take") != null, 10000);
        assertNotNull(Screens.texts(comments).toString(), Screens.withText(comments, "My own take"));
        AppHost.settle();

        // flagging the other reader's comment hides it and mutes its author
        menu(comments, "Loved this", R.id.menu_comment_flag);
        // "flag" is the fragment tag of the confirmation dialog.
        tapPositive(card, "flag");
        assertNull(Screens.withText(comments, "Loved this"));
        // Exactly one author must be muted after the flag: the other reader.
        assertEquals(1, FlipboardManager.sharedInstance.currentUser.copyUserState().state.data.mutedAuthors.size());

        // the own comment has no flag, only removal, which the server carries out
        menu(comments, "My own take", R.id.menu_comment_remove);
        tapPositive(card, "remove_comment");
        // Removal goes through the server, so the test waits up to 10 s for the comment to leave
        // the list.
        AppHost.settleUntil(() -> Screens.withText(comments, "My own take") == null, 10000);
        assertNull(Screens.withText(comments, "My own take"));
        // the comments drawn again still leave out the muted author
        assertNull(Screens.withText(comments, "Loved this"));
        // Reads the item's comments back from the server with the other reader's id in the path;
        // the own comment must be gone there while the flagged one remains.
        String left = SignedIn.serverCall("/v1/social/commentary/" + other, "oid=" + item.getSocialId()).toString();
        assertFalse(left, left.contains("My own take"));
        assertTrue(left, left.contains("Loved this"));
    }

    /** Opens the overflow menu of the comment with this text and picks the item. */
    private static void menu(CommentaryList comments, String text, int itemId) {
        // Screens.withText returns the text view itself; the loop climbs its parents until one
        // holds an overflow button, which is the comment's row.
        View comment = Screens.withText(comments, text);
        while (comment.findViewById(R.id.social_card_comment_report_overflow) == null) {
            comment = (View) comment.getParent();
        }
        View overflow = comment.findViewById(R.id.social_card_comment_report_overflow);
        // The overflow must be visible, since performClick would still work on a hidden button.
        assertEquals(View.VISIBLE, overflow.getVisibility());
        overflow.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup.getMenu().findItem(itemId));
        // The menu must hold only the chosen item, so the other reader's comment offers only
        // flagging and the own comment only removal.
        assertEquals(1, popup.getMenu().size());
        // Calls the click listener the shadow keeps for the popup; no popup view is tapped.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        AppHost.settle();
    }

    private static void tapPositive(Activity activity, String tag) {
        // Dialog fragments are looked up by tag in the support fragment manager, so the activity
        // must be a FragmentActivity.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle();
    }
}
