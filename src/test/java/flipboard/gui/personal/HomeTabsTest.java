/*
 * Walks the home screen of a reader who has just gone through the first run and signed up, from
 * the tab bar into each tab's content. Each test starts from SignedIn.firstRunAndSignUp, switches
 * tabs by tapping the tab strip and reaches a page's view through the pager adapter's fragment. It
 * then checks either the text on screen or the intent the app started. The static helpers (tab,
 * page, fragment, grid, tileTitles, drag) are package-visible and are also used by
 * NotificationsTest. The grid test checks both the tiles and the user's section list after each
 * drag, since a drag must change both.
 */
package flipboard.gui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.MainActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.Screens;
import flipboard.gui.SignedIn;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.testing.AppHost;

/**
 * The phone's home screen for a new user who came in through the first run: the five tabs, and
 * the following tab's grid of the user's sections.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Test
    public void newUserLandsOnTabsShowingTheirFeedTopicsAndName() throws Exception {
        Activity home = SignedIn.firstRunAndSignUp();
        assertTrue(home.getClass().getName(), home instanceof MainActivity);
        ViewPager pager = (ViewPager) home.findViewById(R.id.main_pager);
        // The pager holds five tabs and opens on the first one.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // home: the cover stories of the picked topics
        List<String> homeTexts = Screens.texts(page(pager, 0));
        User user = FlipboardManager.sharedInstance.currentUser;
        List<FeedItem> stories = user.coverStoriesSection.items;
        assertTrue("no cover stories", stories != null && !stories.isEmpty());
        // Only the first cover story's title is required on the home page.
        assertTrue(homeTexts.toString(), homeTexts.contains(stories.get(0).title));

        // following: a tile for each picked topic
        tab(home, 1);
        List<String> tiles = tileTitles(grid(page(pager, 1)));
        for (String topic : SignedIn.pickedTopics) {
            assertTrue(topic + " not in " + tiles, tiles.contains(topic));
        }

        // a tap on a topic's tile opens the topic's items
        FLDynamicGridView grid = grid(page(pager, 1));
        // The tile's index in tileTitles is used as both the child index and the adapter position,
        // which holds while the grid's children appear in the same order as its tiles.
        int at = tiles.indexOf(SignedIn.pickedTopics.get(0));
        grid.performItemClick(grid.getChildAt(at), at, 0);
        // The tap only records an intent under Robolectric; launching it gives the topic screen
        // that is checked next.
        Activity details = AppHost.launch(shadowOf(home).getNextStartedActivity());
        Section topic = user.getSectionByRemoteId(details.getIntent().getStringExtra("extra_section_id"));
        // Waits until the topic's items have loaded and the first one's title is on screen, since
        // both arrive asynchronously.
        assertTrue(Screens.texts(details.getWindow().getDecorView()).toString(), AppHost.settleUntil(() -> !topic.items.isEmpty()
                && Screens.texts(details.getWindow().getDecorView()).contains(topic.items.get(0).title), 10000));

        // profile: the name given at sign-up
        tab(home, 4);
        assertEquals(4, pager.getCurrentItem());
        assertTrue(Screens.texts(page(pager, 4)).contains("Test Reader"));
    }

    @Test
    public void followingGridReordersByDragRemovesOnTheBinAndOpensOnTap() throws Exception {
        Activity home = SignedIn.firstRunAndSignUp();
        ViewPager pager = (ViewPager) home.findViewById(R.id.main_pager);
        tab(home, 1);
        FLDynamicGridView grid = grid(page(pager, 1));
        User user = FlipboardManager.sharedInstance.currentUser;
        List<String> before = sectionTitles(user);
        // The lists must be equal in length too, so the new user follows exactly three sections
        // besides cover stories, and they open as the grid's first three tiles.
        assertEquals(tileTitles(grid).subList(0, 3), before);

        // the first tile dragged onto the second swaps them, in the grid and in the user's sections
        drag(grid, center(grid.getChildAt(0)), center(grid.getChildAt(1)));
        List<String> swapped = new ArrayList<>(before);
        // Builds the expected order: [A, B, C] becomes [A, C] when B is removed, then [B, A, C]
        // when it is put in front.
        swapped.add(0, swapped.remove(1));
        assertEquals(swapped, sectionTitles(user));
        assertEquals(swapped, tileTitles(grid).subList(0, 3));

        // dropped on the bin, the first tile's section is unfollowed
        View bin = home.findViewById(R.id.left_drawer_toc_remove);
        // The drop point is the bin's centre, worked out from its own left, top, width and height.
        drag(grid, center(grid.getChildAt(0)), new float[]{bin.getLeft() + bin.getWidth() / 2f, bin.getTop() + bin.getHeight() / 2f});
        // Removing the first of [B, A, C] leaves [A, C] in both the user's sections and the grid.
        assertEquals(swapped.subList(1, 3), sectionTitles(user));
        assertEquals(swapped.subList(1, 3), tileTitles(grid).subList(0, 2));

        // a tap opens the section's page
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(GenericFragmentActivity.class.getName(), opened.getComponent().getClassName());
        // The expected id comes from index 1 of user.sections and not index 0, and must match the
        // first tile that was tapped.
        assertEquals(user.sections.get(1).tocSection.remoteid, opened.getStringExtra("extra_section_id"));
    }

    @Test
    public void followingTopicsAndAccountsListsOpenWhatIsTapped() throws Exception {
        Activity home = SignedIn.firstRunAndSignUp();
        ViewPager pager = (ViewPager) home.findViewById(R.id.main_pager);
        tab(home, 1);
        View following = page(pager, 1);
        ViewPager subPager = (ViewPager) following.findViewById(R.id.toc_sub_tab_pager);
        ViewGroup subTabs = (ViewGroup) ((ViewGroup) following.findViewById(R.id.toc_sub_sliding_tabs)).getChildAt(0);
        List<String> subTitles = Screens.texts(subTabs);
        // The sub-tab strip's children are, in order, All, People, Topics and Your accounts; the
        // indexes below rely on that order.
        assertEquals("[All, People, Topics, Your accounts]", subTitles.toString());

        // people: nobody followed yet, so the empty state says so
        subTabs.getChildAt(1).performClick();
        AppHost.settle();
        List<String> people = Screens.texts(page(subPager, 1));
        assertTrue(people.toString(), people.contains(home.getString(R.string.scrolling_toc_people_empty_state_message_header)));

        // topics: the picked topics by title, a tap opens the topic
        subTabs.getChildAt(2).performClick();
        AppHost.settle();
        ListView topics = Screens.all(page(subPager, 2), ListView.class).get(0);
        // The expected rows are the picked topics sorted by title.
        List<String> sorted = new ArrayList<>(SignedIn.pickedTopics);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, rowTexts(topics));
        // Skipping the header views gives the first data row as both child and position, which is
        // the first topic in sorted order.
        topics.performItemClick(topics.getChildAt(topics.getHeaderViewsCount()), topics.getHeaderViewsCount(), 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), opened.getComponent().getClassName());
        // The section looked up by the intent's "sid" must be the first topic in sorted order.
        assertEquals(FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(opened.getStringExtra("sid")).getTitle(), sorted.get(0));

        // accounts: the services to add, a tap on one starts its sign-in
        subTabs.getChildAt(3).performClick();
        AppHost.settle();
        ListView accounts = Screens.all(page(subPager, 3), ListView.class).get(0);
        List<String> rows = Screens.texts(accounts);
        assertTrue(rows.toString(), rows.contains("Socialnet"));
        View socialnet = Screens.withText(accounts, "Socialnet");
        // Climbs from the matching text view up to the row that is a direct child of the list,
        // since getPositionForView and performItemClick take the row.
        while (socialnet.getParent() != accounts) {
            socialnet = (View) socialnet.getParent();
        }
        int position = accounts.getPositionForView(socialnet);
        accounts.performItemClick(socialnet, position, 0);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(ServiceLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("socialnet", login.getStringExtra("service"));
    }

    /**
     * Reads only rows laid out as children, past the headers, and takes the first text of each; a
     * row with no text would throw.
     */
    static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            rows.add(Screens.texts(list.getChildAt(i)).get(0));
        }
        return rows;
    }

    static android.support.v4.app.Fragment fragment(ViewPager pager, int position) {
        // instantiateItem returns the page's fragment, and finishUpdate closes that update, as the
        // PagerAdapter contract pairs them, before the fragment's view is read.
        Object fragment = pager.getAdapter().instantiateItem(pager, position);
        pager.getAdapter().finishUpdate(pager);
        return (android.support.v4.app.Fragment) fragment;
    }

    static View page(ViewPager pager, int position) {
        return fragment(pager, position).getView();
    }

    /** Taps the tab bar's tab. */
    static void tab(Activity home, int position) {
        // The first child of main_tabs is the strip that holds one clickable view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.main_tabs)).getChildAt(0);
        strip.getChildAt(position).performClick();
        AppHost.settle();
    }

    static FLDynamicGridView grid(View page) {
        List<FLDynamicGridView> grids = Screens.all(page, FLDynamicGridView.class);
        // Fails if the page holds no grid or more than one.
        assertEquals(1, grids.size());
        return grids.get(0);
    }

    static List<String> tileTitles(FLDynamicGridView grid) {
        List<String> titles = new ArrayList<>();
        for (TocGridTile tile : Screens.all(grid, TocGridTile.class)) {
            titles.add(tile.section.getTitle());
        }
        return titles;
    }

    static List<String> sectionTitles(User user) {
        List<String> titles = new ArrayList<>();
        for (Section section : user.sections) {
            if (!section.isCoverStories()) {
                titles.add(section.getTitle());
            }
        }
        return titles;
    }

    static float[] center(View view) {
        assertNotNull(view);
        // The centre is in the parent's coordinates: a view with left 10 and width 100 gives x =
        // 60.
        return new float[]{view.getLeft() + view.getWidth() / 2f, view.getTop() + view.getHeight() / 2f};
    }

    /** A long press on from, a move to to, and the finger lifted there. */
    static void drag(View view, float[] from, float[] to) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // Moves the main looper's clock 700 ms forward with the finger still down, so a long-press
        // timer posted on the down has run before the moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        long now = SystemClock.uptimeMillis();
        for (int i = 1; i <= 4; i++) {
            // Four equal steps: from x 0 to 100 the moves land at 25, 50, 75 and 100, ending on
            // the target.
            float x = from[0] + (to[0] - from[0]) * i / 4;
            float y = from[1] + (to[1] - from[1]) * i / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The lift reuses the time of the moves, and settle afterwards lets the drop's updates
        // finish.
        view.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, to[0], to[1], 0));
        AppHost.settle();
    }
}
