/*
 * Checks the root and side screens: the table of contents as home, the profile, tablet search and
 * content guide, the tablet TOC pages with drag-to-reorder and refresh, the YouTube hand-off and
 * the JSON explorer. Tablet tests run with a large landscape qualifier set, so the tablet
 * activities are the ones used. launchHome clears the first-launch flag so the launcher intent
 * lands on the root screen. tearDown closes every activity and removes the preference keys the
 * tests set, so one test's home setting does not carry into the next. tile, touch and titlesOf
 * find a section tile by its text, deliver a touch at a view's centre, and list section titles in
 * a form that can be compared as a string.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.Screens;
import flipboard.gui.SignedIn;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.AppHost;
import flipboard.util.FlipboardNavigator;

/**
 * The root and side screens: the table of contents as the home screen, the profile, the tablet
 * search and content guide, the YouTube player and the JSON explorer.
 */
@RunWith(RobolectricTestRunner.class)
public class RootScreensJobsTest {
    private static final String TECH = "flipboard/feed/harbor-tech";

    @Before
    public void setUp() throws Exception {
        AppHost.pointAtLocalServer();
    }

    @After
    public void tearDown() {
        // Activities are closed before the preferences are reset, so no open screen reacts to the
        // removal.
        AppHost.closeAll();
        FlipboardManager.sharedInstance.prefs.edit().remove("settings_tab_homescreen").remove("do_first_launch").commit();
    }

    /** The app as the launcher starts it for a user who has been through the first launch: the screen in front. */
    private static Activity launchHome() {
        // Written before the launch, because the launcher intent is resolved from this flag when
        // it starts.
        FlipboardManager.sharedInstance.prefs.edit().putBoolean("do_first_launch", false).commit();
        return AppHost.launch(LaunchActivity.getLaunchIntent(JobHost.app()));
    }

    /** Job: with the tab home turned off, a new user's first launch ends on the table of contents with their sections. */
    @Test
    public void tocIsTheRootWithTheUsersSections() throws Exception {
        // Turns the tab home off in the settings preferences before the first run, so that run
        // ends on the table of contents.
        AppHost.pointAtLocalServer().getSharedPreferences("flipboard_settings", 0).edit().putBoolean("settings_tab_homescreen", false).commit();
        Activity home = SignedIn.firstRunAndSignUp();
        assertEquals(TOCActivity.class, home.getClass());
        // The first picked topic must show up as a tile once the sections arrive.
        String topic = SignedIn.pickedTopics.get(0);
        JobHost.await("section tile " + topic, () -> String.join(" | ", JobHost.allTexts(home.getWindow().getDecorView())).contains(topic));
    }

    /** Job: the profile entry opens the signed-in user's profile with their name. */
    @Test
    public void profileShowsTheUser() throws Exception {
        JobHost.signUp("polly@example.com", "Polly Profile");
        // AppHost.launch returns the activity in front after the launch, so the shim must have
        // passed control to ProfileActivity.
        Activity profile = AppHost.launch(JobHost.intent(BriefingProfileShim.class));
        assertEquals(ProfileActivity.class, profile.getClass());
        JobHost.await("name shown", () -> String.join(" | ", JobHost.allTexts(profile.getWindow().getDecorView())).contains("Polly Profile"));
    }

    /**
     * Job (tablet): the app starts on the table of contents; its search opens the tablet search
     * with the query's matches, and a guide selection opens the tablet guide on that folder.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletSearchAndGuide() throws Exception {
        JobHost.signUp("tablet@example.com", "Tab Lett");
        Activity toc = launchHome();
        assertEquals(TOCActivity.class, toc.getClass());

        FlipboardNavigator.openSearch(toc, "harbor");
        Intent intent = JobHost.next(toc);
        assertEquals(SearchTabletActivity.class.getName(), intent.getComponent().getClassName());
        SearchTabletActivity search = (SearchTabletActivity) AppHost.launch(intent);
        ListView results = (ListView) search.findViewById(R.id.search_result_list_view);
        // Waits, up to the given limit, for the matching section row to appear in the results.
        assertTrue(AppHost.settleUntil(() -> Screens.withText(results, "Harbor Tech Review") != null, 10000));
        // a result opens its section, as the content guide opens one, and the search closes
        View row = Screens.withText(results, "Harbor Tech Review");
        // performItemClick and getPositionForView need the list's direct child, so the loop climbs
        // from the matched text view up to its row.
        while (row.getParent() != results) {
            row = (View) row.getParent();
        }
        results.performItemClick(row, results.getPositionForView(row), 0);
        // Opening a result must close the search and start SectionActivity with the section's id
        // as "sid".
        assertTrue(search.isFinishing());
        intent = JobHost.next(search);
        assertEquals(SectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TECH, intent.getStringExtra("sid"));

        // A guide selection by path must open the tablet guide with that folder in front.
        ContentDrawerActivity.openSelection(toc, "contentguide/leisure");
        intent = JobHost.next(toc);
        assertEquals(ContentDrawerTabletActivity.class.getName(), intent.getComponent().getClassName());
        ContentDrawerTabletActivity guide = (ContentDrawerTabletActivity) AppHost.launch(intent);
        JobHost.await("folder open", () -> guide.viewFlipper.getCurrentView() != null
                && "Life and leisure".equals(((ContentDrawerView) guide.viewFlipper.getCurrentView()).title));
        // The leisure folder is expected to list exactly three entries.
        assertEquals(3, ((ContentDrawerView) guide.viewFlipper.getCurrentView()).menuList.getAdapter().getCount());
    }

    /**
     * Job (tablet): the launcher reaches the table of contents, whose pages hold the cover stories
     * and a tile for each followed section; a tap on a tile opens that section with its items.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletTocPagesOpenTheirSections() throws Exception {
        JobHost.signUp("pages@example.com", "Page Turner");
        String[] topics = {"Technology", "Science", "Travel", "Food", "Harbor Tech Review"};
        for (String topic : topics) {
            // Harbor Tech Review is followed under TECH; the others get a topic id from the
            // lowercased name, so "Food" becomes "flipboard/topic/food".
            JobHost.follow(topic.equals("Harbor Tech Review") ? TECH : "flipboard/topic/" + topic.toLowerCase(), topic);
        }
        TOCActivity toc = (TOCActivity) launchHome();
        assertTrue(toc.tocView.getPages().get(0) instanceof flipboard.gui.toc.TOCCoverStoryPageTablet);
        // The first page is the cover-story page, and the five followed sections fill exactly two
        // pages.
        assertEquals(2, toc.tocView.getPages().size());
        java.util.List<String> texts = JobHost.allTexts(toc.tocView);
        for (String topic : topics) {
            assertTrue(texts.toString(), texts.contains(topic));
        }

        // A tile tap must start SectionActivity for the tapped topic, and its flip view must get
        // pages.
        tile(toc, "Science").performClick();
        SectionActivity section = (SectionActivity) AppHost.launch(JobHost.next(toc));
        assertEquals("flipboard/topic/science", section.sectionFragment.section.tocSection.remoteid);
        JobHost.await("items shown", () -> section.sectionFragment.flipView != null && section.sectionFragment.flipView.getNumberOfPages() > 0);

        // a long press picks Food up; dropped on Science's cell, it takes Science's place in the user's sections
        View food = tile(toc, "Food");
        // Both tiles are found before the drag starts, because their places change once editing
        // begins.
        View science = tile(toc, "Science");
        // The DOWN is sent before the long click so the TOC view knows where the drag started.
        // After settling, the view must be in edit mode.
        touch(toc, MotionEvent.ACTION_DOWN, food);
        assertTrue(food.performLongClick());
        AppHost.settle();
        assertTrue(toc.tocView.isEditing());
        touch(toc, MotionEvent.ACTION_MOVE, science);
        touch(toc, MotionEvent.ACTION_UP, science);
        // In follow order the first page lists Cover stories, Technology, Science, Travel, Food.
        // Dropping Food on Science's cell puts Food at index 2, pushes Science to 3, and leaves
        // the user's sections and the page in the same order.
        JobHost.await("Food moved", () -> "Food".equals(FlipboardManager.sharedInstance.currentUser.sections.get(2).getTitle())
                && "[Cover stories, Technology, Food, Science, Travel]".equals(titlesOf(toc.tocView.getPages().get(0).getSections())));
        // a drag whose touch is taken away leaves the tile showing, and the next press can pick it up again
        View travel = tile(toc, "Travel");
        touch(toc, MotionEvent.ACTION_DOWN, travel);
        assertTrue(travel.performLongClick());
        AppHost.settle();
        // After CANCEL the lifted tile must become visible again instead of staying hidden as a
        // drag shadow.
        touch(toc, MotionEvent.ACTION_CANCEL, travel);
        JobHost.await("Travel shown", () -> travel.getVisibility() == View.VISIBLE);
        touch(toc, MotionEvent.ACTION_DOWN, travel);
        assertTrue(travel.performLongClick());
        AppHost.settle();
        // Dropping the tile where it started must also leave it visible.
        touch(toc, MotionEvent.ACTION_UP, travel);
        JobHost.await("Travel shown", () -> travel.getVisibility() == View.VISIBLE);
        // Back must first leave edit mode; the test checks only that editing stops.
        toc.onBackPressed();
        assertFalse(toc.tocView.isEditing());

        // the refresh button fetches the user's sections again
        FlipboardManager.sharedInstance.currentUser.lastRefreshTime = 0;
        toc.tocView.getPages().get(0).findViewById(R.id.refresh_button).performClick();
        assertTrue(FlipboardManager.sharedInstance.currentUser.lastRefreshTime > 0);
    }

    /** The tile of the section with the title. */
    private static View tile(TOCActivity toc, String title) {
        // Climbs from the text view to the enclosing SectionTile, so the title must be shown
        // inside a tile.
        View tile = Screens.withText(toc.tocView, title);
        while (!(tile instanceof flipboard.gui.toc.SectionTile)) {
            tile = (View) tile.getParent();
        }
        return tile;
    }

    /** A touch at the middle of the view, given to the table of contents. */
    private static void touch(TOCActivity toc, int action, View at) {
        int[] xy = new int[2];
        // Window coordinates are used because the event is dispatched to tocView. For example, a
        // 300×150 view at (100, 200) is touched at (250, 275).
        at.getLocationInWindow(xy);
        // Down time, event time and meta state are all 0.
        toc.tocView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + at.getWidth() / 2, xy[1] + at.getHeight() / 2, 0));
        // Settling after each event lets its handlers run before the next touch arrives.
        AppHost.settle();
    }

    private static String titlesOf(java.util.List<Section> sections) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (Section section : sections) {
            titles.add(section.getTitle());
        }
        // List.toString gives "[a, b]", the form compared against the expected page string.
        return titles.toString();
    }

    /**
     * On a tablet, search opened without a query offers the server's popular searches, and a tap
     * on one searches it; the table of contents' "more" tile opens the guide on the user's sections.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletPopularSearchesAndMoreTile() throws Exception {
        JobHost.signUp("more@example.com", "Mo Tiles");
        JobHost.follow(TECH, "Harbor Tech Review");
        Activity toc = launchHome();
        // the app asked for its static files at start, before the test pointed it at the local server
        FlipboardManager.sharedInstance.fileCacheEntries.get("popularSearches.json").reload();
        // Search can only offer popular searches once this reload has filled them in.
        JobHost.await("popular searches loaded", () -> FlipboardManager.sharedInstance.popularSearches != null);
        // With a null query, the tablet search shows its popular-searches block instead of
        // results.
        FlipboardNavigator.openSearch(toc, null);
        SearchTabletActivity search = (SearchTabletActivity) AppHost.launch(JobHost.next(toc));
        android.view.View popular = search.findViewById(R.id.popular_searches);
        java.util.List<String> offered = Screens.texts(popular);
        assertTrue(offered.toString(), offered.contains("Popular searches") && offered.contains("Open Road Journal"));
        // Tapping an offered entry must run a search for it, shown by the section's description
        // appearing in the results.
        search.searchView.onPopularSearchClicked(Screens.withText(popular, "Harbor Tech Review"));
        ListView results = (ListView) search.findViewById(R.id.search_result_list_view);
        assertTrue(AppHost.settleUntil(() -> Screens.withText(results, "A small newsroom writing about everyday technology.") != null, 10000));

        // as the "more" tile (TocMoreTile) opens it when the user has sections
        ContentDrawerTabletActivity.openCategory(toc, "content_drawer_category_toc");
        ContentDrawerTabletActivity guide = (ContentDrawerTabletActivity) AppHost.launch(JobHost.next(toc));
        ContentDrawerView menu = (ContentDrawerView) guide.viewFlipper.getCurrentView();
        // The menu in front must carry the guide's title string and list the section the user
        // follows.
        assertEquals(guide.getString(R.string.content_guide_title), menu.title);
        assertTrue(JobHost.texts(guide), JobHost.allTexts(menu).contains("Harbor Tech Review"));
    }

    /**
     * Job: a YouTube item opens the player screen (intent as VideoUtil builds it); where the player
     * cannot start, the video goes to the YouTube app and the caller gets the watch time.
     */
    @Test
    public void youTubePlayerHandsOffAndReturnsActiveTime() throws Exception {
        // The extras are a video id, the section and the item, and the flag saying it was opened
        // from a section.
        Intent intent = JobHost.intent(YouTubePlayerActivity.class).putExtra("youtube_video_id", "clip0000001")
                .putExtra("sid", TECH).putExtra("extra_current_item", "yt-1").putExtra("fromSection", true);
        YouTubePlayerActivity player = JobHost.start(YouTubePlayerActivity.class, intent);
        // The screen finishes at once, having started an ACTION_VIEW intent for the vnd.youtube
        // URI of the same id, with RESULT_OK and the active-time extra.
        assertTrue(player.isFinishing());
        Intent app = JobHost.next(player);
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("vnd.youtube://clip0000001", app.getDataString());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertTrue(shadowOf(player).getResultIntent().hasExtra("extra_result_active_time"));

        // an item whose link carries no video id closes the screen at once
        player = JobHost.start(YouTubePlayerActivity.class, JobHost.intent(YouTubePlayerActivity.class));
        assertTrue(player.isFinishing());
        assertEquals(null, JobHost.next(player));
    }

    /** Job: the debug explorer shows the JSON of the item picked in a section, and the section's items. */
    @Test
    public void jsonExplorerShowsItemAndSection() throws Exception {
        JobHost.signUp("json@example.com", "Jay Son");
        Section section = JobHost.follow(TECH, "Harbor Tech");
        // Items are fetched directly rather than through a screen, then the test waits for them to
        // arrive.
        section.fetchItems(true, null, null);
        JobHost.await("items loaded", () -> section.items != null && !section.items.isEmpty());
        FeedItem item = section.items.get(0);

        Intent intent = JobHost.intent(JsonExplorerActivity.class).putExtra("feedItemId", item.id).putExtra("sectionId", TECH);
        JsonExplorerActivity explorer = JobHost.start(JsonExplorerActivity.class, intent);
        assertTrue(JobHost.texts(explorer), AppHost.visibleTexts(explorer.getToolbar()).contains("JSON Explorer"));
        ListView list = (ListView) explorer.findViewById(R.id.list);
        // The root list holds three rows: the item, its section, and "All Sections".
        assertEquals("[" + item.getTitle() + ", " + section.getTitle() + ", All Sections]", titles(list).toString());

        // Row 0 shows the item's JSON. Back hides it again but leaves the explorer open.
        list.performItemClick(null, 0, 0);
        TextView json = (TextView) explorer.findViewById(R.id.json_text);
        assertTrue(json.isShown());
        assertTrue(json.getText().toString(), json.getText().toString().contains("\"id\": \"" + item.id + "\""));
        explorer.onBackPressed();
        assertFalse(explorer.isFinishing());
        assertFalse(json.isShown());

        // Row 1 lists the section's items, as many as loadItems() returns, with the picked item
        // first.
        list.performItemClick(null, 1, 1);
        assertEquals(section.loadItems().size(), list.getAdapter().getCount());
        assertEquals(item.getTitle(), titles(list).get(0));
        explorer.onBackPressed();

        // Row 2 lists all sections, including this one.
        list.performItemClick(null, 2, 2);
        assertTrue(titles(list).toString(), titles(list).contains(section.getTitle()));
        // The first back returns to the root list; only the second, from the root, finishes the
        // explorer.
        explorer.onBackPressed();
        explorer.onBackPressed();
        assertTrue(explorer.isFinishing());
    }

    /** The titles of the explorer list's rows. */
    private static java.util.List<String> titles(ListView list) {
        // Each row is built through the adapter with no view to reuse, and its first text is taken
        // as its title.
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(JobHost.allTexts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return titles;
    }
}
