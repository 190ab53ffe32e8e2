/*
 * Tests of the content guide, opened from a front screen the way the app opens it. The guide shows
 * menus inside a view flipper, and helpers locate the list in front and tap a row by its title. A
 * tapped folder pushes a new menu, back pops it, and a tapped section starts SectionActivity or
 * returns a choice as the activity's result.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.model.ContentDrawerListItem;
import flipboard.testing.AppHost;

/**
 * The content guide: its folders of sections and services, and where a tap leads.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentGuideJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.pointAtLocalServer();
    }

    /**
     * The guide the way its callers open it, from a screen of the app in front; at the top without
     * a selection path.
     */
    private static ContentDrawerPhoneActivity openGuide(String selectionPath) throws Exception {
        // A started AboutActivity is the front screen, used both as the context for a plain intent
        // and as the caller of openSelection.
        AboutActivity front = JobHost.start(AboutActivity.class, JobHost.intent(AboutActivity.class));
        Intent intent = new Intent(front, ContentDrawerPhoneActivity.class);
        // Only null opens at the top; any other path, including "", goes through openSelection,
        // and the intent that call starts is the one used.
        if (selectionPath != null) {
            ContentDrawerActivity.openSelection(front, selectionPath);
            intent = JobHost.next(front);
        }
        ContentDrawerPhoneActivity guide = JobHost.start(ContentDrawerPhoneActivity.class, intent);
        // The menu fills from the server, so the guide is not returned until its shown list has
        // rows.
        JobHost.await("guide filled", () -> shownList(guide).getAdapter().getCount() > 0);
        return guide;
    }

    /** The list of the menu shown in front. */
    static ListView shownList(ContentDrawerActivity guide) {
        // Returns null when the flipper shows no view; callers here use the list directly and
        // would then fail.
        ContentDrawerView menu = (ContentDrawerView) guide.viewFlipper.getCurrentView();
        return menu == null ? null : menu.menuList;
    }

    /** Taps the row of the shown list whose item has this title; fails when none has. */
    static void tapRow(ContentDrawerActivity guide, String title) {
        ListView list = shownList(guide);
        ListAdapter adapter = list.getAdapter();
        StringBuilder seen = new StringBuilder();
        // Rows that are not ContentDrawerListItem are skipped; titles are matched ignoring case,
        // and the first match is clicked.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ContentDrawerListItem) {
                String name = ((ContentDrawerListItem) item).getTitle();
                seen.append(name).append(", ");
                if (title.equalsIgnoreCase(name)) {
                    // onItemClick is called directly with a null view and the position as id, then
                    // settled so that a pushed menu or started activity is in place before the
                    // caller checks.
                    guide.onItemClick(list, null, i, i);
                    JobHost.settle();
                    return;
                }
            }
        }
        // The message lists every title seen, each followed by ", ", so a missing row shows what
        // was offered instead.
        throw new AssertionError("no row " + title + " in " + seen);
    }


    /** Job: browse the guide's folders and open a section from it. */
    @Test
    public void guideOpensSectionFromFolder() throws Exception {
        JobHost.signUp("guide@example.com", "Gil Guide");
        // The empty path still goes through openSelection yet shows the top folders.
        ContentDrawerPhoneActivity guide = openGuide("");
        String texts = String.join(" | ", JobHost.allTexts(guide.getWindow().getDecorView()));
        assertTrue(texts, texts.contains("News and ideas") && texts.contains("Life and leisure"));

        // The first tap opens a folder, and the second opens a section from the menu now in front.
        tapRow(guide, "News and ideas");
        tapRow(guide, "Harbor Tech Review");
        Intent opened = JobHost.next(guide);
        assertNotNull(opened);
        assertEquals(SectionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("flipboard/feed/harbor-tech", opened.getStringExtra("sid"));
        // Opening from the guide also adds the section to the user's sections under that remote
        // id.
        assertNotNull(flipboard.service.FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId("flipboard/feed/harbor-tech"));
    }

    /**
     * A selection path opens its folder at once, and back leaves the guide; browsed into from the
     * top, back walks up first.
     */
    @Test
    public void guideSelectionAndBack() throws Exception {
        // Opened straight at a folder, the guide shows its title and three rows, and one back
        // finishes the guide.
        ContentDrawerPhoneActivity guide = openGuide("contentguide/leisure");
        ContentDrawerView folder = (ContentDrawerView) guide.viewFlipper.getCurrentView();
        assertEquals("Life and leisure", folder.title);
        assertEquals(3, folder.menuList.getAdapter().getCount());
        guide.onBackPressed();
        assertTrue(guide.isFinishing());

        // Browsed into from the top, the first back returns the flipper to its root and keeps the
        // guide open; only the second back finishes it.
        guide = openGuide(null);
        tapRow(guide, "Life and leisure");
        assertFalse(guide.viewFlipper.isAtRoot());
        guide.onBackPressed();
        JobHost.settle();
        assertTrue(guide.viewFlipper.isAtRoot());
        assertFalse(guide.isFinishing());
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
    }

    /**
     * Job: a service section's subsections, from the sidebar its feed carries, are listed; a tap
     * returns the chosen subsection to the section screen. (The local server sends no sidebars, so
     * the section gets them as a feed's sidebar item would give them.)
     */
    @Test
    public void subsectionsListAndReturnChoice() throws Exception {
        JobHost.signUp("subs@example.com", "Sub Sections");
        JobHost.linkService("socialnet", "riley", "socialnet-pass");
        flipboard.service.Section section = JobHost.follow("socialnet", "Socialnet");
        // One sidebar group with a title and two section items is parsed as a FeedItem and its
        // groups are set on the followed section.
        section.sidebarGroups = flipboard.json.JsonMapper.fromJson("{\"type\":\"sidebar\",\"groups\":[{\"title\":\"Your lists\","
                + "\"renderHints\":[{\"type\":\"sidebar\"}],\"items\":["
                + "{\"type\":\"section\",\"title\":\"Close friends\",\"remoteid\":\"socialnet/list/close\"},"
                + "{\"type\":\"section\",\"title\":\"Photos\",\"remoteid\":\"socialnet/list/photos\"}]}]}",
                flipboard.model.FeedItem.class).groups;
        assertTrue(SubsectionActivity.hasSubsections(section.sidebarGroups));

        Intent intent = JobHost.intent(SubsectionActivity.class)
                .putExtra(SubsectionActivity.SECTION_SERVICE, "socialnet").putExtra(SubsectionActivity.SECTION_ID, "socialnet");
        SubsectionActivity subsections = JobHost.start(SubsectionActivity.class, intent);
        ListView list = (ListView) subsections.viewFlipper.getCurrentView().findViewById(R.id.list_view);
        // Three rows: the group's title row followed by its two sections.
        JobHost.await("rows", () -> list.getAdapter().getCount() == 3);
        assertEquals("Your lists", ((ContentDrawerListItem) list.getAdapter().getItem(0)).getTitle());

        ((SubsectionAdapter) list.getAdapter()).onItemClick(list, null, 2, 2);
        assertTrue(subsections.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(subsections).getResultCode());
        assertEquals("socialnet/list/photos", org.robolectric.Shadows.shadowOf(subsections).getResultIntent().getStringExtra("sid"));
    }
}
