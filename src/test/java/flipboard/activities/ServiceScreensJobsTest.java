/*
 * Exercises the screens around linked services, each against the local server set in setUp, with
 * AppHost.closeAll run after each test. Lists are driven through two helpers that build every row
 * from the adapter and match on the row's texts. Hand-offs between screens are followed by taking
 * the next started intent and starting it, with results passed back by hand through the shadow's
 * receiveResult. Checks cover result codes, the current user's accounts and magazines, and the
 * server's own records of links, flips and comments.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.R;
import flipboard.gui.SignedIn;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;
import flipboard.util.FlipboardNavigator;
import flipboard.util.ShareUtil;

/**
 * The service screens: the read-later list with its sign-in and sign-out, one service's lists,
 * choosing the account (and magazine) to post with, writing a post into a magazine, and an
 * article's image lifted out full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.pointAtLocalServer();
    }

    @After
    public void tearDown() {
        // Runs after every test, even a failing one, so screens launched in one job are closed
        // before the next begins.
        AppHost.closeAll();
    }

    /** Taps the row of the list whose texts contain the text; fails when there is none. */
    private static void tapRow(ListView list, String text) {
        // Measuring with zero specs and laying the list out in a 1000 by 2000 box gives it a size
        // before rows are built and clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convert view makes the adapter build a fresh row each time, so
            // the texts read belong to position i alone.
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (JobHost.allTexts(row).contains(text)) {
                // Only the first row whose texts contain the text is clicked; the settle lets
                // whatever the click starts run before the caller checks.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                JobHost.settle();
                return;
            }
        }
        // Reached only when no row matched, for example when the list is still empty or the text
        // is misspelt.
        throw new AssertionError("no row " + text);
    }

    /**
     * Gathers the texts of every row in adapter order into one flat list, whose toString the
     * assertions print; an empty adapter gives an empty list.
     */
    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(JobHost.allTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** Job: from the read-later prompt, the list's sign-in links the service and hands RESULT_OK back. */
    @Test
    public void readLaterSignInFromListFinishesWithOk() throws Exception {
        JobHost.signUp("later@example.com", "Lee Later");
        ReadLaterActivity list = (ReadLaterActivity) AppHost.launch(
                new Intent(JobHost.app(), ReadLaterActivity.class).putExtra("finishOnSuccessfulLogin", true));
        ListView rows = (ListView) list.findViewById(R.id.list);
        assertEquals(list.getString(R.string.read_later), String.valueOf(list.getToolbar().getTitle()));
        // Exactly one row with one text shows that only read-later services are listed; a list
        // that also showed socialnet would print a second entry.
        assertEquals("read-later services only", "[Read Later Box]", rowTexts(rows).toString());
        tapRow(rows, "Read Later Box");
        Intent login = JobHost.next(list);
        assertEquals(ServiceLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("readlater", login.getStringExtra("service"));

        ServiceLoginActivity activity = JobHost.start(ServiceLoginActivity.class, login);
        ((EditText) activity.findViewById(R.id.username)).setText("riley");
        ((EditText) activity.findViewById(R.id.password)).setText("readlater-pass");
        activity.findViewById(R.id.login_button).performClick();
        JobHost.await("signed in", activity::isFinishing);
        // The login was started apart from the list, so its result code and intent are handed to
        // the list here as if it had returned.
        shadowOf(list).receiveResult(login, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        JobHost.settle();

        // Because the list was launched with finishOnSuccessfulLogin true, an OK result from the
        // login must finish the list too, also with OK.
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertNotNull(FlipboardManager.sharedInstance.currentUser.getAccount("readlater"));
    }

    /** Job: a linked read-later account opens its sign-out screen, which unlinks it here and on the server. */
    @Test
    public void readLaterSignOutUnlinksAccount() throws Exception {
        String uid = JobHost.signUp("unlater@example.com", "Una Later");
        ServiceLoginActivity login = JobHost.start(ServiceLoginActivity.class,
                JobHost.intent(ServiceLoginActivity.class).putExtra("service", "readlater").putExtra("viewSectionAfterSuccess", false));
        ((EditText) login.findViewById(R.id.username)).setText("riley");
        ((EditText) login.findViewById(R.id.password)).setText("readlater-pass");
        login.findViewById(R.id.login_button).performClick();
        // The account is linked first through the native form, so the list opened next shows it.
        JobHost.await("signed in", login::isFinishing);

        ReadLaterActivity list = (ReadLaterActivity) AppHost.launch(new Intent(JobHost.app(), ReadLaterActivity.class));
        ListView rows = (ListView) list.findViewById(R.id.list);
        // A linked account puts its user name into the service row's texts.
        assertTrue(rowTexts(rows).toString(), rowTexts(rows).contains("riley"));
        // Tapping a linked row leads to the sign-out screen instead of the sign-in screen the test
        // above reaches.
        tapRow(rows, "Read Later Box");
        Intent signOut = JobHost.next(list);
        assertEquals(ReadLaterSignOutActivity.class.getName(), signOut.getComponent().getClassName());

        ReadLaterSignOutActivity screen = JobHost.start(ReadLaterSignOutActivity.class, signOut);
        String texts = String.join(" | ", JobHost.allTexts(screen.getWindow().getDecorView()));
        assertTrue(texts, texts.contains("Read Later Box") && texts.contains("riley"));
        assertEquals("Read Later Box", String.valueOf(screen.getToolbar().getTitle()));
        screen.findViewById(R.id.sign_out_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNull(FlipboardManager.sharedInstance.currentUser.getAccount("readlater"));
        // The server's copy is polled rather than asserted, so its unlink may land after the
        // screen has finished; rl-77 must be gone from the user info.
        JobHost.await("unlinked on server", () -> !JobHost.server("/v1/flipboard/userInfo/" + uid).toString().contains("rl-77"));

        // Passing OK back from the sign-out screen makes the list set its own result code to 10
        // and drop the user name from its rows.
        shadowOf(list).receiveResult(signOut, Activity.RESULT_OK, null);
        assertEquals(10, shadowOf(list).getResultCode());
        assertFalse(rowTexts(rows).contains("riley"));
    }

    /** Job: a linked service's lists, opened as the accounts tab opens them, show its sections. */
    @Test
    public void serviceListShowsLinkedServiceSections() throws Exception {
        JobHost.signUp("lister@example.com", "Lis Lister");
        assertNotNull("service section opened", JobHost.next(JobHost.linkService("socialnet", "riley", "socialnet-pass")));
        // A plain Activity built by Robolectric is the context openServiceList starts from, so its
        // next started intent is the one under test.
        Activity from = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        FlipboardNavigator.openServiceList(from, FlipboardManager.sharedInstance.getConfigService("socialnet"),
                "getMyLists?service=socialnet", null);
        Intent intent = JobHost.next(from);
        assertEquals(ServiceListActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = AppHost.launch(intent);
        assertFalse(screen.isFinishing());
        assertEquals("Socialnet", String.valueOf(((FlipboardActivity) screen).getToolbar().getTitle()));

        flipboard.gui.EditableListView list = JobHost.find(screen.getWindow().getDecorView(), flipboard.gui.EditableListView.class);
        // The lists arrive after launch, so the test waits until the adapter exists and holds at
        // least one row.
        JobHost.await("lists shown", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only SectionListItem rows titled Socialnet count; the loop keeps the last match, and
            // position stays -1 when none is found, which the next assert rejects.
            if (item instanceof flipboard.model.SectionListItem && "Socialnet".equals(((flipboard.model.SectionListItem) item).getTitle())) {
                position = i;
            }
        }
        assertTrue("service section listed", position >= 0);
        // The click passes no row view and id 0; what it starts is checked through the next
        // intent, a section whose sid is socialnet.
        list.performItemClick(null, position, 0);
        Intent section = JobHost.next(screen);
        assertEquals(SectionActivity.class.getName(), section.getComponent().getClassName());
        assertEquals("socialnet", section.getStringExtra("sid"));
    }

    /** Job: the compose screen's account chooser returns the account and the magazine picked. */
    @Test
    public void chooseAccountReturnsAccountAndMagazine() throws Exception {
        JobHost.signUp("chooser@example.com", "Cho Chooser");
        // get(0) below takes the new user's first magazine, whose remote id keys the share target
        // checked at the end.
        MagazineJobsTest.createMagazine("Keepers", "");
        Magazine magazine = FlipboardManager.sharedInstance.currentUser.getMagazines().get(0);

        // The chooser opens with flipboard as the selected account, and the account row is then
        // found by the user's display name.
        ChooseAccountActivity screen = (ChooseAccountActivity) AppHost.launch(new Intent(JobHost.app(), ChooseAccountActivity.class)
                .putExtra("flipboard.extra.selectedAccount", "flipboard"));
        ListView accounts = (ListView) screen.viewFlipper.getCurrentView().findViewById(R.id.list_view);
        tapRow(accounts, "Cho Chooser");
        // Tapping the account flips the view flipper to another page; the wait ends once its
        // current list is a different ListView with at least one row, such as Keepers.
        JobHost.await("magazines listed", () -> {
            ListView targets = (ListView) screen.viewFlipper.getCurrentView().findViewById(R.id.list_view);
            return targets != accounts && targets.getAdapter() != null && targets.getAdapter().getCount() > 0;
        });
        tapRow((ListView) screen.viewFlipper.getCurrentView().findViewById(R.id.list_view), "Keepers");

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("flipboard", result.getStringExtra("flipboard.extra.selectedAccount"));
        // getShareTargets reads the result intent as a map from magazine remote id to title, so
        // the picked magazine must map to Keepers.
        assertEquals("Keepers", ShareUtil.getShareTargets(result).get(magazine.remoteid));
    }

    /** Job: a post written into one of the user's magazines is taken by the server and shows in it. */
    @Test
    public void flipComposePostsIntoMagazine() throws Exception {
        String uid = JobHost.signUp("writer@example.com", "Wri Writer");
        MagazineJobsTest.createMagazine("Notebook", "");
        Magazine magazine = FlipboardManager.sharedInstance.currentUser.getMagazines().get(0);
        // The link points at the local server's harbor-2 article, which the feed check later finds
        // as flippedFrom harbor-2.
        String link = AppHost.server().getBaseUrl() + "/article/harbor-2";

        FlipComposeActivity screen = (FlipComposeActivity) AppHost.launch(new Intent(JobHost.app(), FlipComposeActivity.class)
                .putExtra("remoteId", magazine.remoteid).putExtra("sectionLink", link));
        // The link extra must show unchanged in the link field, and the toolbar carries the flip
        // title.
        assertEquals(link, screen.linkView.getText().toString());
        assertEquals(screen.getString(R.string.flip_ui_title), String.valueOf(screen.getToolbar().getTitle()));
        screen.messageView.setText("Worth keeping");
        screen.findViewById(R.id.flip_compose_post).performClick();
        // Posting completes after the click returns, so the wait ends when the screen finishes.
        JobHost.await("posted", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The magazine's remote id is URL encoded because it goes into a sections= form value.
        String feed = SignedIn.serverText("/v1/users/updateFeed/" + uid, "sections=" + URLEncoder.encode(magazine.remoteid, "UTF-8"));
        // Captures the id of a flip on one line of the feed: a line like
        // {"id":"flip-42",...,"flippedFrom":"harbor-2"} yields flip-42, and [^\n]* keeps the match
        // within that line.
        java.util.regex.Matcher flip = java.util.regex.Pattern.compile("\\{\"id\":\"(flip-[0-9]+)\"[^\n]*\"flippedFrom\":\"harbor-2\"").matcher(feed);
        assertTrue(feed, flip.find());
        // The commentary for that flip id must hold the typed message, showing the text went with
        // the post.
        assertTrue(JobHost.server("/v1/social/commentary/" + uid + "?oid=" + flip.group(1)).toString().contains("Worth keeping"));
    }

    /** Job: an article's image lifts out to fill the screen, and back puts it in place and closes. */
    @Test
    public void imagePopupZoomsImageAndBackCloses() throws Exception {
        String image = AppHost.server().getBaseUrl() + "/images/socialnet-icon.png";
        // The rect from 20,40 to 220,190 is 200 by 150 pixels, the place the image lifts from;
        // 0xffffffff is opaque white in ARGB.
        Intent intent = new Intent(JobHost.app(), ImagePopupActivity.class)
                .putExtra("extra_image_url", image)
                .putExtra("extra_image_rect", new Rect(20, 40, 220, 190))
                .putExtra("extra_background_color", 0xffffffff);
        ImagePopupActivity screen = (ImagePopupActivity) AppHost.launch(intent);
        // Idling the main looper for one second lets the zoom-in run, after which the layout is
        // zoomed and its target visible and scaled above 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(screen.zoomLayout);
        assertTrue(screen.zoomLayout.zoomed);
        assertEquals(android.view.View.VISIBLE, screen.zoomLayout.target.getVisibility());
        assertTrue(screen.zoomLayout.target.getScaleX() > 1);

        // Back starts the image's return rather than finishing at once; the finish is seen only
        // after another second of looper time.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }
}
