/*
 * Tests SectionFragment against the local server. Before each test a user is signed in with three
 * topic sections. A test then opens the technology section and checks the fragment's groups (one
 * per flip page), ungroupedItems, addingPages and currentPageIndex alongside the FlipContainer's
 * pages. Pages past the first few are built after a flip, so every flip is completed with
 * Flips.complete and followed by SectionScreen.settleUntil until addingPages is false before
 * anything is asserted. The expected titles and bylines come from the local server's feed.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.SectionActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.flipping.FlipContainer;
import flipboard.gui.flipping.FlipUtil$Direction;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.gui.flipping.Flips;
import flipboard.model.FeedItem;
import flipboard.testing.AppHost;

/**
 * The section screen as the app opens it: a followed topic's items from the local server laid out
 * on pages by the page templates, flipped through, opened in the reader, and the screen's answer to
 * an empty section and to a server in maintenance.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionFragmentTest {
    /**
     * Section id opened by every test except the one that checks the empty and maintenance cases.
     */
    static final String TECHNOLOGY = "flipboard/topic/technology";

    @Before
    public void signIn() throws Exception {
        AppHost.pointAtLocalServer();
        // Each test starts from a signed-in user given these three section ids.
        SectionScreen.signIn(TECHNOLOGY, "flipboard/topic/science", "flipboard/topic/travel");
    }

    @Test
    public void openedSectionShowsItsItemsOnTemplatePages() {
        SectionActivity activity = SectionScreen.open(TECHNOLOGY);
        SectionFragment fragment = activity.sectionFragment;

        // every page follows a template of assets/templates.json, its items one per area
        for (Group group : fragment.groups) {
            // Every page's template must be one of the application's landscape templates, and a
            // page may hold fewer items than its template has areas but never more.
            assertTrue(group.template.name, FlipboardApplication.instance.landscapeTemplates.contains(group.template));
            assertTrue(group.items.size() <= group.template.getNumberOfItems());
        }
        // Each group gets exactly one flip page.
        assertEquals(fragment.groups.size(), fragment.flipView.getNumberOfPages());
        // the newest item leads the first page, under the section's title
        List<String> first = SectionScreen.texts(SectionScreen.page(fragment, 0));
        assertTrue(first.toString(), first.contains("A phone that lasts a week on one charge"));
        // Source name and author are shown joined by " · ".
        assertTrue(first.toString(), first.contains("Harbor Tech Review · Mara Lindqvist"));
        assertTrue(first.toString(), first.contains("Technology"));
        assertEquals(0, fragment.flipView.getCurrentViewIndex());
    }

    @Test
    public void flippingShowsTheNextPageAndBuildsTheRestOfTheFeed() {
        SectionActivity activity = SectionScreen.open(TECHNOLOGY);
        final SectionFragment fragment = activity.sectionFragment;
        FlipContainer flipView = fragment.flipView;
        // Kept to show after the flip that the shown child is a different View from the first
        // page.
        View firstPage = flipView.getChildViewAt(0);
        // The second page's texts are taken before any flip so they can be compared with what
        // shows after flipping.
        List<String> secondPage = SectionScreen.texts(flipView.getChildViewAt(1));

        // there is nothing before the first page
        Flips.complete(flipView, FlipUtil$Direction.PREVIOUS);
        assertEquals(0, flipView.getCurrentViewIndex());
        assertTrue(flipView.getCurrentView().visible);

        Flips.complete(flipView, FlipUtil$Direction.NEXT);
        // A forward flip starts building further pages, so the test waits until building has
        // stopped and more than three groups exist.
        SectionScreen.settleUntil(() -> !fragment.addingPages.get() && fragment.groups.size() > 3);

        assertEquals(1, flipView.getCurrentViewIndex());
        assertEquals(1, fragment.currentPageIndex);
        // The page flipped away from is marked not visible, and the one flipped to is marked
        // visible.
        assertFalse(flipView.getFlippableViews().get(0).visible);
        assertTrue(flipView.getCurrentView().visible);
        assertEquals(secondPage, SectionScreen.texts(flipView.getCurrentView().getChild()));
        assertTrue(firstPage != flipView.getCurrentView().getChild());

        Flips.complete(flipView, FlipUtil$Direction.NEXT);
        // An empty ungroupedItems means every item of the feed has been placed on some page.
        SectionScreen.settleUntil(() -> !fragment.addingPages.get() && fragment.ungroupedItems.isEmpty());
        assertEquals(2, fragment.currentPageIndex);
        // the pages built while flipping hold each of the feed's items once, and the feed ends
        // with one back-to-top page
        List<FeedItem> onPages = new ArrayList<>();
        // The loop stops before the last group, the REFRESH page. Equal counts together with equal
        // sets show each feed item sits on exactly one page.
        for (int i = 0; i < fragment.groups.size() - 1; i++) {
            onPages.addAll(fragment.groups.get(i).items);
        }
        assertEquals(fragment.section.items.size(), onPages.size());
        assertEquals(new java.util.HashSet<>(fragment.section.items), new java.util.HashSet<>(onPages));
        assertEquals(Group$Type.REFRESH, fragment.groups.get(fragment.groups.size() - 1).type);
        // Counts the pages whose texts include "Back to top"; exactly one must.
        int backToTop = 0;
        for (int i = 0; i < flipView.getNumberOfPages(); i++) {
            backToTop += SectionScreen.texts(flipView.getChildViewAt(i)).contains("Back to top") ? 1 : 0;
        }
        assertEquals(1, backToTop);

        // and back again
        Flips.complete(flipView, FlipUtil$Direction.PREVIOUS);
        // currentPageIndex is updated after the backward flip ends, so the test waits for it
        // before checking visibility.
        SectionScreen.settleUntil(() -> fragment.currentPageIndex == 1);
        assertEquals(1, flipView.getCurrentViewIndex());
        assertTrue(flipView.getFlippableViews().get(1).visible);
        assertFalse(flipView.getFlippableViews().get(2).visible);

        // a page dropped while far away is built again with a working toolbar menu
        FlippingContainer first = flipView.getFlippableViews().get(0);
        // This state change must release the page's child view, as the null check confirms.
        // ensureChild then rebuilds it, and the rebuilt header's to-top menu action must flip back
        // to page 0.
        first.onStateChanged(false, 5);
        assertNull(first.getChild());
        first.ensureChild();
        ((SectionPage) first.getChild()).headerView.getCompositeToolbar().currentToolbar.getMenu().performIdentifierAction(R.id.section_to_top, 0);
        SectionScreen.settleUntil(() -> flipView.getCurrentViewIndex() == 0);
        assertEquals(0, flipView.getCurrentViewIndex());
    }

    @Test
    public void removingTheShownPageShowsTheOneAfterIt() {
        FlipContainer flipView = SectionScreen.open(TECHNOLOGY).sectionFragment.flipView;
        // Pages are removed from the end, so the indices of the first two stay put.
        while (flipView.getNumberOfPages() > 2) {
            flipView.removeFlippableView(flipView.getNumberOfPages() - 1);
        }
        View second = flipView.getChildViewAt(1);
        // The removed page is the one shown at index 0. The former second page must take its
        // place, visible and as the same View instance, not a rebuilt one.
        flipView.removeFlippableView(0);
        assertEquals(0, flipView.getCurrentViewIndex());
        assertTrue(flipView.getCurrentView().visible);
        assertTrue(second == flipView.getCurrentView().getChild());
    }

    @Test
    public void tappingAnItemOpensItInTheReaderAndLongPressOffersSharing() {
        SectionActivity activity = SectionScreen.open(TECHNOLOGY);
        SectionFragment fragment = activity.sectionFragment;
        SectionPage page = SectionScreen.page(fragment, 0);
        // An item view's tag holds the FeedItem it shows.
        View itemView = page.itemViews.get(0);
        FeedItem item = (FeedItem) itemView.getTag();

        itemView.performClick();

        // The tap starts the reader with the section id as "sid", the item id as
        // "extra_current_item", and a flag marking the section fragment as its source.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(DetailActivityStayOnRotation.class.getName(), detail.getComponent().getClassName());
        assertEquals(TECHNOLOGY, detail.getStringExtra("sid"));
        assertEquals(item.id, detail.getStringExtra("extra_current_item"));
        assertTrue(detail.getBooleanExtra("extra_opened_from_section_fragment", false));

        // a long press offers the item's share options
        assertTrue(itemView.performLongClick());
        SectionScreen.settleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("item_share_options") != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("item_share_options"));

        // the reader loads the item's article from the server
        android.app.Activity reader = AppHost.launch(detail);
        List<android.webkit.WebView> pages = SectionScreen.find(reader.getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals(1, pages.size());
        assertEquals(item.sourceURL, shadowOf(pages.get(0)).getLastLoadedUrl());
        assertTrue(item.sourceURL, item.sourceURL.endsWith("/article/" + item.id));
    }

    @Test
    public void reopeningTheSectionReturnsToThePageLeft() {
        SectionActivity activity = SectionScreen.open(TECHNOLOGY);
        final SectionFragment fragment = activity.sectionFragment;
        // Two flips reach page index 2. The first waits for more than three groups, as in the
        // flipping test.
        Flips.complete(fragment.flipView, FlipUtil$Direction.NEXT);
        SectionScreen.settleUntil(() -> !fragment.addingPages.get() && fragment.groups.size() > 3);
        Flips.complete(fragment.flipView, FlipUtil$Direction.NEXT);
        SectionScreen.settleUntil(() -> !fragment.addingPages.get());
        // Page 2's texts and a copy of the groups are taken before closing, so the reopened screen
        // can be compared with them.
        List<String> left = SectionScreen.texts(fragment.flipView.getChildViewAt(2));
        List<Group> pages = new ArrayList<>(fragment.groups);
        SectionScreen.close(activity);

        SectionActivity again = SectionScreen.launch(TECHNOLOGY, null);
        SectionFragment restored = again.sectionFragment;
        // The restored screen must rebuild at least three pages before index 2 can be shown.
        SectionScreen.settleUntil(() -> restored.flipView != null && restored.flipView.getNumberOfPages() > 2);
        assertEquals(2, restored.currentPageIndex);
        assertEquals(2, restored.flipView.getCurrentViewIndex());
        assertEquals(left, SectionScreen.texts(restored.flipView.getCurrentView().getChild()));
        // List equality means the first page holds the same items in the same order, not a fresh
        // grouping.
        assertEquals(pages.get(0).items, restored.groups.get(0).items);
    }

    @Test
    public void emptySectionSaysSoAndServerMaintenanceShowsTheDialog() throws Exception {
        // A section id that has no items on the local server; the screen must show the no_items
        // text and build no groups.
        SectionActivity empty = SectionScreen.launch("flipboard/topic/nothing-here", null);
        SectionScreen.settleUntil(() -> AppHost.visibleTexts(empty).contains(empty.getString(R.string.no_items)));
        SectionFragment fragment = empty.sectionFragment;
        assertTrue(fragment.groups.isEmpty());
        assertTrue(AppHost.visibleTexts(empty).toString(), AppHost.visibleTexts(empty).contains(empty.getString(R.string.no_items)));

        // The finally block turns maintenance off even when a wait or assertion fails, so the
        // server is left serving.
        AppHost.server().setMaintenance(true, null);
        try {
            SectionActivity down = SectionScreen.launch("flipboard/topic/food", null);
            // During maintenance the screen shows a dialog tagged "maintenance" and builds no
            // pages.
            SectionScreen.settleUntil(() -> down.getSupportFragmentManager().findFragmentByTag("maintenance") != null);
            DialogFragment dialog = (DialogFragment) down.getSupportFragmentManager().findFragmentByTag("maintenance");
            assertNotNull(dialog);
            assertTrue(down.sectionFragment.groups.isEmpty());
        } finally {
            AppHost.server().setMaintenance(false, null);
        }
    }
}
