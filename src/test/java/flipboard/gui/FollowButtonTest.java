/*
 * Exercises the follow button in a section screen's header against the local server. The first
 * test signs up and picks a topic from a fixed list that sign-up did not pick, then follows it. It
 * cancels one unfollow and confirms another, checking the user's section list and which of the
 * button's views shows after each step. The second test stays signed out, opens a person's profile
 * section and checks that following leads through the login dialog to MainActivity. open adds the
 * section as hidden before launching it, button takes the shown FollowButton, and dialog finds a
 * MaterialDialog fragment by tag.
 */
package flipboard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.MainActivity;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.testing.AppHost;

/**
 * The follow button in a section's header: Follow adds the section to the reader's list at once;
 * unfollowing asks first. A reader who is not signed in can't follow a person and is sent to sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowButtonTest {

    @Test
    public void followAddsTheTopicAndUnfollowAsksFirst() throws Exception {
        SignedIn.firstRunAndSignUp();
        String topic = null;
        // Keeps the last of these titles that sign-up did not pick, so the section starts out
        // unfollowed.
        for (String title : new String[]{"Technology", "Science", "Travel", "Food"}) {
            if (!SignedIn.pickedTopics.contains(title)) {
                topic = title;
            }
        }
        // The remote id uses the lower-cased title, so Travel gives an id ending in topic/travel.
        String id = "flipboard/topic/" + topic.toLowerCase();
        Activity activity = open(id, topic);
        FollowButton button = button(activity);
        User user = FlipboardManager.sharedInstance.currentUser;
        assertEquals(View.VISIBLE, button.followText.getVisibility());

        button.followText.performClick();
        // Follow is awaited in the user's section list; one more settle then lets the button
        // switch to its following icon.
        AppHost.settleUntil(() -> user.sections.contains(user.getSectionByRemoteId(id)), 5000);
        assertTrue(user.sections.contains(user.getSectionByRemoteId(id)));
        AppHost.settle();
        assertEquals(View.VISIBLE, button.followingIcon.getVisibility());

        // unfollowing asks; Cancel keeps the topic
        button.followingIcon.performClick();
        AppHost.settle();
        MaterialDialog dialog = dialog(activity, "unfollow_confirmation");
        // The confirmation text must name the topic being unfollowed.
        assertTrue(dialog.getContentView().getText().toString(), dialog.getContentView().getText().toString().contains(topic));
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        AppHost.settle();
        // After Cancel the topic must still be among the user's sections.
        assertTrue(user.sections.contains(user.getSectionByRemoteId(id)));

        button.followingIcon.performClick();
        AppHost.settle();
        dialog(activity, "unfollow_confirmation").getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming removes the topic asynchronously, so the test waits up to 5 s before
        // checking.
        AppHost.settleUntil(() -> !user.sections.contains(user.getSectionByRemoteId(id)), 5000);
        assertFalse(user.sections.contains(user.getSectionByRemoteId(id)));
        AppHost.settle();
        assertEquals(View.VISIBLE, button.followText.getVisibility());
    }

    @Test
    public void signedOutReaderIsSentToSignInToFollowAPerson() throws Exception {
        // Only points the app at the server; no sign-up runs, so the reader stays signed out.
        AppHost.pointAtLocalServer();
        String other = SignedIn.otherReader("Paula Profile");
        // A profile link to the other reader, from which the Section below is built.
        FeedSectionLink person = new FeedSectionLink();
        person.remoteid = "flipboard/user/" + other;
        person.title = "Paula Profile";
        person.feedType = "profile";
        person.service = "flipboard";
        person.userID = other;
        Activity activity = open(new Section(person));
        FollowButton button = button(activity);
        button.followText.performClick();
        AppHost.settle();
        // Accepting the login dialog is what starts MainActivity.
        dialog(activity, "login").getActionButton(DialogAction.POSITIVE).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity must be asked to start on tab 4; -1 is only the default used when the extra
        // is missing.
        assertEquals(4, next.getIntExtra("key_start_tab", -1));
        // The section is still known to the user, since open added it as hidden, but it is not in
        // the followed list, so nothing was followed while signed out.
        assertNotNull(FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId("flipboard/user/" + other));
        assertFalse(FlipboardManager.sharedInstance.currentUser.sections.contains(FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId("flipboard/user/" + other)));
    }

    private static Activity open(String remoteId, String title) throws Exception {
        return open(new Section(remoteId, title, "flipboard", null, false));
    }

    /** The section screen as the app opens a section the reader doesn't follow. */
    private static Activity open(Section section) throws Exception {
        Application app = AppHost.pointAtLocalServer();
        // Makes the section known to the user without putting it in the followed list; the checks
        // through getSectionByRemoteId rely on this.
        FlipboardManager.sharedInstance.currentUser.addHiddenSection(section);
        Activity activity = AppHost.launch(section.createLaunchIntent(app, null));
        // The header's FollowButton may appear only after loading, so wait up to 10 s for one to
        // exist.
        AppHost.settleUntil(() -> !Screens.all(activity.getWindow().getDecorView(), FollowButton.class).isEmpty(), 10000);
        return activity;
    }

    /**
     * Several FollowButton views can be in the tree; only those for which isShown is true, meaning
     * the view and all its ancestors are visible, are kept, and the first one is returned.
     */
    private static FollowButton button(Activity activity) {
        List<FollowButton> buttons = new java.util.ArrayList<>();
        for (FollowButton button : Screens.all(activity.getWindow().getDecorView(), FollowButton.class)) {
            if (button.isShown()) {
                buttons.add(button);
            }
        }
        assertFalse(buttons.isEmpty());
        return buttons.get(0);
    }

    private static MaterialDialog dialog(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (MaterialDialog) fragment.getDialog();
    }
}
