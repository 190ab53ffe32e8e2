/*
 * Checks page layout rules without opening a screen. Items are parsed from JSON with JsonMapper,
 * templates are looked up by name among the application's loaded templates, and every page is
 * measured at 320 by 470. The first test compares Group.computeScore across two areas and checks
 * how a Group orders items into areas. The second calls SectionGroupBuilder.createGroup until no
 * candidates remain, checking the template rules, how candidates are consumed and how positions
 * are numbered. The third covers albums, enumerated sections and a template forced through
 * SettingsFragment.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.FlipboardApplication;
import flipboard.json.JsonMapper;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SectionPageTemplate$Area;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;

/**
 * The rules pages are built by: how Group scores and places items in a template's areas, and how
 * SectionGroupBuilder picks the template for the next page from assets/templates.json.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionGroupBuilderTest {
    /**
     * One fixed page size for every score and group, so scores compare like for like.
     */
    private static final int WIDTH = 320;
    private static final int HEIGHT = 470;

    /**
     * A plain topic section that is not enumerated, used wherever the test needs ordinary page
     * rules.
     */
    private final Section section = new Section("flipboard/topic/technology", "Technology", "flipboard", null, false);

    private static FeedItem item(String json) {
        return JsonMapper.fromJson(json, FeedItem.class);
    }

    private static FeedItem post(String id) {
        // A text item with a title and excerpt and no image.
        return item("{\"type\":\"post\",\"id\":\"" + id + "\",\"title\":\"Post " + id + "\",\"excerptText\":\"Some words.\"}");
    }

    private static FeedItem picture(String id) {
        // An image item with only a largeURL and no stated size.
        return item("{\"type\":\"image\",\"id\":\"" + id + "\",\"image\":{\"largeURL\":\"http://127.0.0.1/" + id + ".png\"}}");
    }

    private static SectionPageTemplate template(String name) {
        return FlipboardApplication.instance.findTemplateByName(name);
    }

    @Test
    public void scoresFavourPicturesInLargeAreasAndTextInSmallOnes() {
        SectionPageTemplate$Area whole = template("Backup").getAreas(true).get(0);
        SectionPageTemplate$Area quarter = template("Grid of four").getAreas(true).get(0);
        // The same picture must score higher in the whole-page area than in the quarter.
        assertTrue(Group.computeScore(WIDTH, HEIGHT, whole, section, picture("p"), true, null)
                > Group.computeScore(WIDTH, HEIGHT, quarter, section, picture("p"), true, null));
        // For a text post the order is reversed: the smaller area scores higher.
        assertTrue(Group.computeScore(WIDTH, HEIGHT, quarter, section, post("t"), true, null)
                > Group.computeScore(WIDTH, HEIGHT, whole, section, post("t"), true, null));
        // a picture far smaller than its area loses points
        FeedItem small = item("{\"type\":\"image\",\"id\":\"s\",\"image\":{\"largeURL\":\"http://127.0.0.1/s.png\",\"original_width\":60,\"original_height\":88}}");
        FeedItem large = item("{\"type\":\"image\",\"id\":\"l\",\"image\":{\"largeURL\":\"http://127.0.0.1/l.png\",\"original_width\":640,\"original_height\":940}}");
        StringBuilder why = new StringBuilder();
        // The smaller image scores exactly 200 below the larger one. Only this call passes a
        // StringBuilder, so only its recorded reasons are checked.
        assertEquals(Group.computeScore(WIDTH, HEIGHT, whole, section, large, true, null) - 200,
                Group.computeScore(WIDTH, HEIGHT, whole, section, small, true, why));
        assertTrue(why.toString(), why.toString().contains("image too small"));

        // the picture takes the hero area though it comes last; the posts keep their order
        List<FeedItem> candidates = Arrays.asList(post("a"), post("b"), picture("c"));
        Group group = new Group(section, template("Hero and two"), candidates, null, true, WIDTH, HEIGHT);
        // The picture c is placed ahead of the posts, giving c, a, b.
        assertEquals(Arrays.asList("c", "a", "b"), ids(group.items));
        // The Group constructor only places items; the list still holds three, unlike createGroup,
        // which removes what it places.
        assertEquals(3, candidates.size());
        // fewer items than areas fill the areas in order
        Group partial = new Group(section, template("Three rows"), Collections.singletonList(post("x")), null, true, WIDTH, HEIGHT);
        assertEquals(Collections.singletonList("x"), ids(partial.items));
    }

    @Test
    public void builderPicksAllowedTemplatesAndTakesTheItemsItPlaces() {
        List<FeedItem> candidates = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // Alternates pictures p0, p2, p4, p6 with posts t1, t3, t5, t7.
            candidates.add(i % 2 == 0 ? picture("p" + i) : post("t" + i));
        }
        List<Group> pages = new ArrayList<>();
        // Item positions start at 1.
        int position = 1;
        // Each createGroup call removes the items it places, which is what ends this loop.
        while (!candidates.isEmpty()) {
            int before = candidates.size();
            Group group = SectionGroupBuilder.createGroup(section, candidates, pages, new ArrayList<SidebarGroup>(), WIDTH, HEIGHT);
            assertFalse(group.template.name, group.template.dontUseNormally);
            if (pages.isEmpty()) {
                // The first-page rule is checked only for the first page built.
                assertTrue(group.template.name, group.template.isAllowedAsFirstPage(false));
            }
            // Exactly the placed items are removed from the candidates, no more and no fewer.
            assertEquals(before - group.items.size(), candidates.size());
            for (FeedItem placed : group.items) {
                assertFalse(candidates.contains(placed));
            }
            // pages number their first item after the items of the page before
            assertEquals(position, group.position);
            // If the first page holds 3 items, the next page's position must be 4.
            position += group.items.size();
            pages.add(group);
        }
        // With no candidates left, createGroup returns null instead of a page.
        assertNull(SectionGroupBuilder.createGroup(section, candidates, pages, new ArrayList<SidebarGroup>(), WIDTH, HEIGHT));
    }

    @Test
    public void albumsEnumeratedSectionsAndForcedTemplatesTakeTheirOwnPaths() {
        // An album holding a single image child.
        FeedItem album = item("{\"type\":\"album\",\"id\":\"al\",\"items\":[{\"type\":\"image\",\"id\":\"al-1\"}]}");
        List<FeedItem> candidates = new ArrayList<>(Arrays.asList(album, post("a"), post("b")));
        Group albumPage = SectionGroupBuilder.createGroup(section, candidates, new ArrayList<Group>(), new ArrayList<SidebarGroup>(), WIDTH, HEIGHT);
        assertEquals(Collections.singletonList(album), albumPage.items);
        assertEquals("Backup", albumPage.template.name);
        // The album alone fills a Backup page; the two posts stay in the candidates, in order.
        assertEquals(Arrays.asList("a", "b"), ids(candidates));

        // an album without items is dropped and the page is made from what follows
        FeedItem empty = item("{\"type\":\"album\",\"id\":\"empty\",\"items\":[]}");
        candidates = new ArrayList<>(Arrays.asList(empty, post("a"), post("b")));
        Group next = SectionGroupBuilder.createGroup(section, candidates, new ArrayList<Group>(), new ArrayList<SidebarGroup>(), WIDTH, HEIGHT);
        assertFalse(next.items.contains(empty));
        // The empty album is removed from the candidates as well as kept off the page.
        assertFalse(candidates.contains(empty));

        // a numbered (enumerated) section on a phone shows one item a page
        Section enumerated = new Section("flipboard/list/top", "Top", "flipboard", null, false);
        // Marking the section's tocSection as enumerated is enough to switch it to one item a
        // page.
        enumerated.tocSection.enumerated = true;
        candidates = new ArrayList<>(Arrays.asList(post("a"), post("b"), post("c")));
        Group numbered = SectionGroupBuilder.createGroup(enumerated, candidates, new ArrayList<Group>(), new ArrayList<SidebarGroup>(), WIDTH, HEIGHT);
        assertEquals("Backup", numbered.template.name);
        assertEquals(Collections.singletonList("a"), ids(numbered.items));

        // a template forced in the settings is used when there are items enough for it
        flipboard.activities.SettingsFragment.forcedSectionTemplate = template("Grid of four");
        try {
            candidates = new ArrayList<>(Arrays.asList(post("a"), post("b"), post("c"), post("d"), post("e")));
            Group forced = SectionGroupBuilder.createGroup(section, candidates, new ArrayList<Group>(), new ArrayList<SidebarGroup>(), WIDTH, HEIGHT);
            assertSame(template("Grid of four"), forced.template);
            // Grid of four takes a, b, c and d, leaving only e.
            assertEquals(Collections.singletonList("e"), ids(candidates));
            candidates = new ArrayList<>(Arrays.asList(post("a"), post("b")));
            // Two posts cannot fill four areas, so another template is used.
            assertNotEquals(template("Grid of four"), SectionGroupBuilder.createGroup(section, candidates, new ArrayList<Group>(), new ArrayList<SidebarGroup>(), WIDTH, HEIGHT).template);
        } finally {
            flipboard.activities.SettingsFragment.forcedSectionTemplate = null;
        }
    }

    /**
     * Reduces items to their ids, so order and content can be compared as strings.
     */
    private static List<String> ids(List<FeedItem> items) {
        List<String> ids = new ArrayList<>();
        for (FeedItem item : items) {
            ids.add(item.id);
        }
        return ids;
    }
}
