/*
 * Checks that a magazine longer than one feed response is loaded in full as the reader flips
 * through it. The test signs in against the local server, makes a public magazine and flips twelve
 * of the server's articles into it, all through form posts. It then opens the magazine and flips
 * forward one page at a time. After each flip it waits until the fragment is no longer adding
 * pages and the section is no longer loading, so every load-more request finishes before the next
 * flip. Last, it checks that every section item sits on exactly one page, with the refresh page at
 * the end.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;

import flipboard.activities.SectionActivity;
import flipboard.gui.flipping.FlipUtil$Direction;
import flipboard.gui.flipping.Flips;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/**
 * Loading more: a magazine of twelve flips comes ten items at a time; the section screen asks for
 * the rest when its ungrouped items run short, and flipping to the end shows all of them once,
 * then the back-to-top page.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionLoadMoreTest {
    /**
     * Article slugs the local server serves under /article/; there are twelve of them, so the
     * section ends up holding thirteen items with the cover.
     */
    private static final String[] ARTICLES = {"harbor-1", "harbor-2", "harbor-3", "harbor-4", "harbor-5", "harbor-6",
            "road-1", "road-2", "road-3", "road-4", "road-5", "road-6"};

    @Test
    public void theRestOfTheFeedIsLoadedAndPagedToTheEnd() throws Exception {
        AppHost.pointAtLocalServer();
        SectionScreen.signIn(SectionFragmentTest.TECHNOLOGY);
        String base = AppHost.server().getBaseUrl();
        String uid = FlipboardManager.sharedInstance.currentUser.uid;
        // The createMagazine reply gives both the magazine's target, used to flip into it, and its
        // remoteid, used to open it.
        JsonObject made = SectionScreen.post(base + "/v1/curator/createMagazine/" + uid, "title=" + SectionScreen.enc("Twelve Reads") + "&magazineVisibility=public");
        String target = made.getAsJsonObject("magazine").get("magazineTarget").getAsString();
        for (String article : ARTICLES) {
            // Each article is flipped by URL, and every compose reply must report success before
            // the screen is opened.
            JsonObject flipped = SectionScreen.post(base + "/v1/social/compose/" + uid,
                    "target=" + SectionScreen.enc(target) + "&url=" + SectionScreen.enc(base + "/article/" + article));
            assertTrue(flipped.toString(), flipped.get("success").getAsBoolean());
        }

        SectionActivity activity = SectionScreen.open(made.getAsJsonObject("magazine").get("remoteid").getAsString());
        final SectionFragment fragment = activity.sectionFragment;
        // Flips at most twelve times and stops early once the current page is the last page.
        for (int flip = 0; flip < 12 && fragment.flipView.getCurrentViewIndex() < fragment.flipView.getNumberOfPages() - 1; flip++) {
            Flips.complete(fragment.flipView, FlipUtil$Direction.NEXT);
            SectionScreen.settleUntil(() -> !fragment.addingPages.get() && !fragment.section.isLoading);
        }

        // the flips and the magazine's cover
        assertEquals(ARTICLES.length + 1, fragment.section.items.size());
        // the ad server's page ads (one may follow the last page) hold no feed item
        List<Group> pages = new ArrayList<>();
        // Ad groups are skipped, so only the pages built from feed items and the final page
        // remain.
        for (Group group : fragment.groups) {
            if (!(group instanceof Group$AdGroup)) {
                pages.add(group);
            }
        }
        List<FeedItem> onPages = new ArrayList<>();
        // Every page but the last is gathered; the last should be the refresh page, checked below.
        for (Group page : pages.subList(0, pages.size() - 1)) {
            onPages.addAll(page.items);
        }
        assertEquals(ARTICLES.length + 1, onPages.size());
        // The counts match (thirteen each), so set equality means no item is missing and none is
        // shown on two pages, as long as the section's items are distinct.
        assertEquals(new HashSet<>(fragment.section.items), new HashSet<>(onPages));
        assertEquals(Group$Type.REFRESH, pages.get(pages.size() - 1).type);
        // The index counts all groups, ad groups included, so the flip view must be on the very
        // last group.
        assertEquals(fragment.groups.size() - 1, fragment.flipView.getCurrentViewIndex());
    }
}
