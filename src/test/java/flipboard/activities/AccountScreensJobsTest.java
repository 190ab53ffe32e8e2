/*
 * Tests of account screens that are opened from settings or from an item: each one signs up
 * through JobHost, changes something on a screen, and then checks both the user's local state and
 * the local server's answer. Server writes happen in the background, so every server check goes
 * through JobHost.await with a condition that reads the server again each time it is tried.
 * tearDown closes everything and switches maintenance off, so a test that fails while maintenance
 * is on does not break the tests after it.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.UserState$MutedAuthor;
import flipboard.model.UserState$State;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.testing.AppHost;

/**
 * The account screens reached from settings and from an item's menu: muted sources and authors,
 * blocked users, the internal issue report and profile editing.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.pointAtLocalServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.closeAll();
        AppHost.server().setMaintenance(false, null);
    }

    /**
     * Builds a muted author on the "flipboard" service; the mute test uses it both to mute and,
     * with a null name, to compare against what remains muted.
     */
    private static UserState$MutedAuthor author(String id, String name) {
        UserState$MutedAuthor author = new UserState$MutedAuthor();
        author.serviceName = "flipboard";
        author.authorID = id;
        author.authorDisplayName = name;
        return author;
    }

    /** The row the list shows for a position, as the list would draw it. */
    private static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter build a new row, so each call returns a
        // fresh view showing the adapter's current data, not a row the list recycled.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Job: the muted-sources screen from settings lists what the user muted; what is unchecked
     * there is unmuted when it closes, in the user's state and on the server.
     */
    @Test
    public void muteScreenUnmutesWhatIsUnchecked() throws Exception {
        // The sign-up's uid is kept to read the server state at the end.
        String uid = JobHost.signUp("mute@example.com", "Mo Mute");
        JobHost.follow("flipboard/topic/technology", "Technology");
        JobHost.follow("flipboard/topic/science", "Science");
        User user = FlipboardManager.sharedInstance.currentUser;
        // a new user has a state to mute in once the followed sections were put to the server
        JobHost.await("first state put", () -> user.copyUserState().state.revision != null);
        // Before anything is muted, the screen shows only the muted-authors title followed by the
        // "none" text.
        MuteActivity empty = JobHost.start(MuteActivity.class, JobHost.intent(MuteActivity.class));
        assertTrue(JobHost.texts(empty), JobHost.texts(empty).contains(empty.getString(R.string.settings_muted_authors_title)
                + " | " + empty.getString(R.string.settings_muted_authors_none)));

        // Two authors are muted everywhere (null section), one only for cover stories, and two
        // domains are muted.
        user.muteAuthors(Arrays.asList(author("a1", "Zed Loud"), author("a2", "Amy Noisy")), null);
        user.muteAuthors(Collections.singletonList(author("a3", "Cy Cover")), Section.COVER_STORIES_REMOTEID);
        user.muteSource("spam.example");
        user.muteSource("junk.example");
        JobHost.settle();

        // the intent SettingsFragment starts for "pref_muted_sources"
        MuteActivity activity = JobHost.start(MuteActivity.class, JobHost.intent(MuteActivity.class));
        ListView list = (ListView) activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", JobHost.allTexts(row(list, i))));
        }
        // There are 8 rows: 2 domains, 3 authors and three other rows. Domains start at row 1, the
        // hidden_everywhere heading is row 3, the global authors are rows 4 and 5 sorted by name
        // (Amy before Zed, although Zed was muted first), and the cover-story author is row 7.
        assertEquals(rows.toString(), 8, rows.size());
        assertEquals("spam.example", rows.get(1));
        assertEquals(activity.getString(R.string.hidden_everywhere), rows.get(3));
        assertEquals(Arrays.asList("Amy Noisy", "Zed Loud"), rows.subList(4, 6));
        assertEquals("Cy Cover", rows.get(7));

        // a tap on an author row unchecks it; a domain is unchecked on its checkbox
        View amy = row(list, 4);
        // An author row is unchecked by a click on the row itself, and the same view's checkbox
        // shows it at once.
        list.performItemClick(amy, 4, list.getAdapter().getItemId(4));
        assertFalse(((CheckBox) amy.findViewById(R.id.checkmark)).isChecked());
        // A fresh row 1 view is taken for the domain's checkbox, because domains toggle only
        // through the checkbox.
        list.performItemClick(row(list, 7), 7, list.getAdapter().getItemId(7));
        ((CheckBox) row(list, 1).findViewById(R.id.checkmark)).performClick();
        // back ends in finish(); under the host's SDK 35 back asks the system, which does not call it back
        activity.finish();
        // Unmuting happens when the screen closes: afterwards only junk.example and a1 are left,
        // and the cover-stories list is empty, not removed.
        assertTrue(activity.isFinishing());
        UserState$State state = user.copyUserState().state;
        assertEquals(Collections.singletonList("junk.example"), state.data.mutedSourceDomains);
        assertEquals(Collections.singletonList(author("a1", null)), state.data.mutedAuthors);
        assertTrue(state.data.mutedAuthorsForSectionIdentifiers.get(Section.COVER_STORIES_REMOTEID).isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The server state lacks a "state" member until the first put arrives, so the condition
        // returns false until then instead of failing.
        JobHost.await("unmutes put to the server", () -> {
            JsonObject server = JobHost.server("/v1/social/getState/" + uid + "?type=user");
            if (!server.has("state")) {
                return false;
            }
            String data = server.getAsJsonObject("state").get("data").toString();
            return data.contains("junk.example") && !data.contains("spam.example") && data.contains("a1")
                    && !data.contains("a2") && !data.contains("a3");
        });
    }

    /** Job: the blocked-users screen from settings lists whom the user blocks and unblocks one. */
    @Test
    public void blockedUsersListAndUnblock() throws Exception {
        // The account to be blocked is made first and signed out, so the current user, and the one
        // doing the blocking, is the second account.
        String blockedUid = JobHost.signUp("bothersome@example.com", "Bo Bother");
        FlipboardManager.sharedInstance.clearUser();
        String uid = JobHost.signUp("blocker@example.com", "Bea Blocker");
        // blocked the way a profile's menu blocks (SectionFragment)
        assertTrue(FlapService.getFlapNetwork().block(Collections.singletonList(blockedUid), "flipboard").toBlocking().first().success);

        ManageBlockedUsersActivity activity = JobHost.start(ManageBlockedUsersActivity.class, JobHost.intent(ManageBlockedUsersActivity.class));
        // The list loads from the server, so the test waits for exactly one row before reading it.
        JobHost.await("list loaded", () -> activity.adapter.getCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.list);
        View row = row(list, 0);
        String texts = String.join(" | ", JobHost.allTexts(row));
        assertTrue(texts, texts.contains("Bo Bother"));

        // while the server is down the row comes back with a message
        AppHost.server().setMaintenance(true, "back soon");
        row.findViewById(R.id.unblock_button).performClick();
        assertEquals(0, activity.adapter.getCount());
        JobHost.await("row back", () -> activity.adapter.getCount() == 1);
        AppHost.server().setMaintenance(false, null);
        assertEquals(1, JobHost.server("/v1/social/blocks/" + uid + "?service=flipboard").getAsJsonArray("items").size());

        // With the server up, the row is removed and the server's block list empties; the last
        // settle shows that no row comes back afterwards.
        row(list, 0).findViewById(R.id.unblock_button).performClick();
        assertEquals(0, activity.adapter.getCount());
        JobHost.await("unblocked on the server", () ->
                JobHost.server("/v1/social/blocks/" + uid + "?service=flipboard").getAsJsonArray("items").size() == 0);
        JobHost.settle();
        assertEquals(0, activity.adapter.getCount());
    }

    /** Job: an item's "report issue" opens the report screen, which hands the report to an e-mail app. */
    @Test
    public void reportIssueSendsEmail() throws Exception {
        String uid = JobHost.signUp("reporter@example.com", "Rae Report");
        // reportBugForItem runs on a started screen, so the intent it sends can be read back with
        // JobHost.next.
        AboutActivity host = JobHost.start(AboutActivity.class, JobHost.intent(AboutActivity.class));
        FeedItem item = new FeedItem("post");
        item.id = "item-77";
        host.reportBugForItem(new Section("flipboard/topic/technology", "Technology", "flipboard", null, false), item);
        Intent intent = JobHost.next(host);
        assertEquals(ReportIssueActivity.class.getName(), intent.getComponent().getClassName());

        ReportIssueActivity activity = JobHost.start(ReportIssueActivity.class, intent);
        assertTrue(JobHost.texts(activity), JobHost.texts(activity).startsWith(activity.getString(R.string.internal_report_bug)));
        // With kind 2 selected, the subject prefix must be "[Android crash]"; the subject takes
        // only the first line of the description.
        activity.kindView.setSelection(2);
        ((EditText) activity.findViewById(R.id.report_issue_description)).setText("Pages stop flipping\nafter the third page");
        activity.findViewById(R.id.report_issue_send).performClick();

        assertTrue(activity.isFinishing());
        Intent chooser = JobHost.next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The second line of the description does not appear in the subject but is kept in the
        // body.
        assertEquals("[Android crash] Pages stop flipping", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = String.valueOf(email.getCharSequenceExtra(Intent.EXTRA_TEXT));
        // The body also carries the user's uid and the section and item ids handed to
        // reportBugForItem.
        assertTrue(body, body.contains("flipping\nafter the third page") && body.contains(uid));
        assertTrue(body, body.contains("flipboard/topic/technology") && body.contains("item-77"));
    }

    /** Job: edit the profile from settings; the new name, description and picture reach the server. */
    @Test
    public void updateAccountSavesProfileOnServer() throws Exception {
        String uid = JobHost.signUp("profile@example.com", "Pat Profile");
        // the intent SettingsFragment starts for "pref_edit_profile"
        UpdateAccountActivity activity = JobHost.start(UpdateAccountActivity.class, JobHost.intent(UpdateAccountActivity.class));
        // The screen opens filled with the account's current name.
        assertEquals("Pat Profile", activity.nameView.getText().toString());
        assertTrue(JobHost.texts(activity), JobHost.texts(activity).startsWith(activity.getString(R.string.profile)));

        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // The picture goes straight to onActivityResult under request code 8281, without the photo
        // menu; as at sign-up, the upload counts as done when avatarUrls[0] points at the local
        // server.
        activity.onActivityResult(8281, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        JobHost.await("uploaded", () -> activity.avatarUrls[0] != null && activity.avatarUrls[0].startsWith(AppHost.server().getBaseUrl()));
        String avatar = activity.avatarUrls[0];
        activity.nameView.setText("Patricia Profile");
        activity.descriptionView.setText("Reads about trains");
        activity.findViewById(R.id.update_account_save).performClick();
        // Saving goes to the server and the screen finishes only afterwards, so the test waits on
        // isFinishing.
        JobHost.await("saved", activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Besides the server record, the local flipboard account's name and description are
        // updated.
        assertEquals("Patricia Profile", FlipboardManager.sharedInstance.currentUser.getAccount("flipboard").userService.name);
        String info = JobHost.server("/v1/flipboard/userInfo/" + uid).toString();
        assertTrue(info, info.contains("Patricia Profile") && info.contains("Reads about trains") && info.contains(avatar));
        assertEquals("Reads about trains", FlipboardManager.sharedInstance.currentUser.getAccount("flipboard").userService.description);
    }
}
