/*
 * Three Robolectric tests drive the phone's profile tab and the people lists it opens, against the
 * local server that AppHost starts. The first signs up through first run and opens the fifth home
 * tab. It creates a magazine from the grid's create tile by building CreateMagazineActivity from
 * the captured intent and handing its result back to home, then checks the intents that the
 * followers count and find-friends start. The second gives a new account 21 followers, pages
 * through them, and follows a suggested reader, confirmed on the server. The third covers the
 * signed-out tab.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.CreateMagazineActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.LoginActivity;
import flipboard.activities.MainActivity;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.FollowButton;
import flipboard.gui.Screens;
import flipboard.gui.SignedIn;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;
import flipboard.util.FlipboardNavigator;

/**
 * The profile tab of the phone's home tabs (the reader, their magazines, the ways to their people)
 * and the people lists it opens: a user's followers, paged, and the suggested people, where a
 * follow reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabAndPeopleTest {

    /**
     * Runs after every test: it closes launched screens and clears EnableSuggestedFollows, so the
     * value the first test sets cannot reach the others.
     */
    @After
    public void closeScreens() throws Exception {
        AppHost.closeAll();
        AppHost.server().setConfigValue("EnableSuggestedFollows", null);
    }

    /** Signed in: the name, a magazine made from the grid's create tile, and the taps to followers and find-friends. */
    @Test
    public void profileTabShowsTheReaderTheirMagazinesAndLeadsToTheirPeople() throws Exception {
        // the server offers suggested people; the app takes its config from the server
        AppHost.server().setConfigValue("EnableSuggestedFollows", true);
        // The config value is set on the server first, and the blocking fetch runs before sign-up,
        // so home is built with suggested follows already on.
        AppHost.pointAtLocalServer();
        FlipboardManager.sharedInstance.getConfigSettingBlocking();
        Activity home = SignedIn.firstRunAndSignUp();
        String uid = FlipboardManager.sharedInstance.currentUser.uid;
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.main_tabs)).getChildAt(0)).getChildAt(4).performClick();
        // Lets the tab switch's fragment work run before the profile fragment is looked up.
        AppHost.settle();
        View page = fragment(home, ProfileFragmentScrolling.class).getView();
        assertTrue(Screens.texts(page).toString(), Screens.texts(page).contains("Test Reader"));

        // the create tile opens the create-magazine screen; the new magazine comes back as a tile
        FLDynamicGridView grid = Screens.all(page, FLDynamicGridView.class).get(0);
        // The create tile is the grid's last adapter item and only gets a view once it is scrolled
        // into range.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        AppHost.settle();
        View plus = Screens.withText(grid, "+");
        assertNotNull("no create tile: " + Screens.texts(page), plus);
        // performItemClick needs the tile's adapter position, which is why the view is looked up
        // first; the id argument is unused.
        grid.performItemClick(plus, grid.getPositionForView(plus), 0);
        // The tile starts the create screen for a result. The shadow only records the intent and
        // does not launch it.
        ShadowActivity.IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CreateMagazineActivity.class.getName(), forResult.intent.getComponent().getClassName());
        // The same start is also queued as a plain started activity. Taking it here keeps the
        // later getNextStartedActivity calls pointed at the followers and find-friends intents.
        shadowOf(home).getNextStartedActivity();
        CreateMagazineActivity create = Robolectric.buildActivity(CreateMagazineActivity.class, forResult.intent).setup().get();
        ((EditText) create.findViewById(R.id.create_magazine_edit_title)).setText("Harbour Walks");
        TextView next = (TextView) create.findViewById(R.id.create_magazine_next_button);
        // The first tap submits the title.
        next.performClick();
        // made, the screen offers invites; the user skips them
        assertTrue("magazine not created", AppHost.settleUntil(() -> next.getText().toString().equals(create.getString(R.string.skip_button)), 10000));
        // The second tap now skips the invites and finishes the screen.
        next.performClick();
        assertTrue(create.isFinishing());
        // Delivers the create screen's result code and intent to home as though it had returned;
        // this is how the new magazine reaches the grid.
        shadowOf(home).receiveResult(forResult.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        AppHost.settle();
        assertTrue(Screens.texts(page).toString(), Screens.texts(page).contains("Harbour Walks"));

        // the followers count opens the reader's followers
        grid.setSelection(0);
        AppHost.settle();
        View followers = Screens.withText(page, "FOLLOWERS");
        assertNotNull("no followers count: " + Screens.texts(page), followers);
        ((View) followers.getParent()).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(GenericFragmentActivity.class.getName(), list.getComponent().getClassName());
        // The list type and user id travel as extras for the list screen to read.
        assertEquals("FOLLOWERS", list.getStringExtra("listType"));
        assertEquals(uid, list.getStringExtra("uid"));

        // find friends opens the people to follow
        page.findViewById(R.id.find_friends_button).performClick();
        Intent find = shadowOf(home).getNextStartedActivity();
        assertEquals(GenericFragmentActivity.class.getName(), find.getComponent().getClassName());
        // The find-friends path sends fragment type 5. The default of 0 makes a missing extra
        // fail.
        assertEquals(5, find.getIntExtra("generic_fragment_type", 0));
        assertEquals(uid, find.getStringExtra("uid"));
    }

    /** Followers come a page at a time; following someone from the suggested people reaches the server. */
    @Test
    public void followersListPagesAndFollowingASuggestedReaderReachesTheServer() throws Exception {
        // pointAtLocalServer returns the context the intent is built from, so the account is
        // created on the local server.
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class,
                new Intent(AppHost.pointAtLocalServer(), CreateAccountActivity.class)).setup().get();
        SignedIn.fillAndCreate(create);
        String uid = FlipboardManager.sharedInstance.currentUser.uid;
        List<String> fans = new ArrayList<>();
        // Creates 21 followers, one more than the 20 the first page holds, so a second page is
        // needed. Their names, Fan A Reader through Fan U Reader, are all distinct.
        for (int i = 0; i < 21; i++) {
            fans.add(SignedIn.otherReader("Fan " + (char) ('A' + i) + " Reader"));
            // The path names the follower and serviceUserid the one followed, so each fan follows
            // the new user.
            SignedIn.serverCall("/v1/social/follow/" + fans.get(i), "service=flipboard&serviceUserid=" + uid);
        }

        // The 21 passed here is the follower count shown with the list. The started intent is
        // launched on the next line.
        FlipboardNavigator.openFollowers(create, uid, "Test Reader", 21);
        UserListFragment list = fragment(AppHost.launch(shadowOf(create).getNextStartedActivity()), UserListFragment.class);
        assertTrue("first page: " + names(list), AppHost.settleUntil(() -> names(list).size() == 20, 10000));
        // scrolled to its end, the list fetches the next page
        list.listView.setSelection(list.adapter.getCount() - 1);
        assertTrue("second page: " + names(list), AppHost.settleUntil(() -> names(list).size() == 21, 10000));
        // 21 distinct names show that the second page added the missing follower instead of
        // repeating rows.
        assertEquals(21, new HashSet<>(names(list)).size());
        // The 21st name is also drawn by the list view itself, not only by the adapter.
        assertTrue(Screens.texts(list.listView).contains(names(list).get(20)));

        // a reader others follow is suggested first; following them from the list reaches the server
        SignedIn.serverCall("/v1/social/follow/" + fans.get(0), "service=flipboard&serviceUserid=" + SignedIn.otherReader("Sam Suggested"));
        // Opening the profile path with "profile" starts the suggested-people list; it is launched
        // next.
        FlipboardNavigator.openProfile(create, uid, "profile");
        Activity find = AppHost.launch(shadowOf(create).getNextStartedActivity());
        UserListFragment suggested = fragment(find, UserListFragment.class);
        assertTrue("suggestions: " + names(suggested), AppHost.settleUntil(() -> !names(suggested).isEmpty(), 10000));
        assertEquals("Sam Suggested", names(suggested).get(0));
        View row = Screens.withText(suggested.listView, "Sam Suggested");
        // Climbs from the matched text view to the row whose tag is a UserRowHolder, so the follow
        // button found belongs to that reader's row.
        while (!(row.getTag() instanceof UserRowHolder)) {
            row = (View) row.getParent();
        }
        Screens.all(row, FollowButton.class).get(0).followText.performClick();
        // Polls the server's follow list rather than the button's look, for up to 10000 ms.
        assertTrue("not followed on the server", AppHost.settleUntil(() -> following(uid).contains("Sam Suggested"), 10000));
    }

    /** Signed out, the profile tab offers sign-in; its button opens the sign-in screen. */
    @Test
    public void anonymousProfileTabOffersSignIn() throws Exception {
        // Nobody is signed in; key_start_tab 4 opens home directly on the profile tab.
        Intent intent = new Intent(AppHost.pointAtLocalServer(), MainActivity.class).putExtra("key_start_tab", 4);
        Activity home = AppHost.launch(intent);
        View page = fragment(home, ProfileFragmentScrolling.class).getView();
        List<String> texts = Screens.texts(page);
        assertTrue(texts.toString(), texts.contains("Sign in"));
        assertTrue(texts.toString(), texts.contains(home.getString(R.string.fl_account_create_button_title)));
        // The sign-in button only starts LoginActivity, which the shadow records.
        page.findViewById(R.id.login_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the first fragment of the given type, looking at the activity's fragments and one
     * level of their child fragments. If none is found it fails the test with an AssertionError.
     */
    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Null entries and null child lists are skipped.
            if (f != null && f.getChildFragmentManager().getFragments() != null) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child)) {
                        return type.cast(child);
                    }
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + activity);
    }

    /** The names the people list's rows show, each row as its adapter draws it. */
    private static List<String> names(UserListFragment list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.adapter.getCount(); i++) {
            // Only rows of view type 0 count; rows of other types add no name.
            if (list.adapter.getItemViewType(i) == 0) {
                // Draws each row fresh, with no convertView and the wrapped list as parent, and
                // takes the row's first text as the name.
                names.add(Screens.texts(list.adapter.getView(i, null, list.listView.getWrappedList())).get(0));
            }
        }
        return names;
    }

    /** The names of whom the user follows, as the server holds them. */
    private static List<String> following(String uid) {
        List<String> names = new ArrayList<>();
        try {
            // Reads the FOLLOWING list from the server, taking each item's title as a name.
            for (JsonElement e : AppHost.serverJson("/v1/social/followList/" + uid + "?listType=FOLLOWING&serviceUserid=" + uid, null).getAsJsonArray("items")) {
                names.add(e.getAsJsonObject().get("title").getAsString());
            }
        } catch (java.io.IOException e) {
            // The IOException becomes an AssertionError so that this helper can be called inside
            // settleUntil lambdas, which cannot throw checked exceptions.
            throw new AssertionError(e);
        }
        return names;
    }
}
