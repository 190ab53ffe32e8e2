/*
 * Checks that each kind of feed item gets the matching item view on a section page, and that the
 * view shows the item's text. The test signs in, opens the technology section once, and reuses
 * that open screen for every item. For each item it hands JSON to pageFor. pageFor parses the
 * JSON, wraps the item in a one-item group and builds a page through the same factory the screen
 * uses. The test then checks the class of the one item view and the texts found under it.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.SectionActivity;
import flipboard.gui.FLImageView;
import flipboard.gui.section.item.AlbumItemView;
import flipboard.gui.section.item.AudioView;
import flipboard.gui.section.item.ImageItemViewPhone;
import flipboard.gui.section.item.NativeAdItemView;
import flipboard.gui.section.item.PostItemView;
import flipboard.gui.section.item.StatusItemView;
import flipboard.json.JsonMapper;
import flipboard.model.FeedItem;
import flipboard.testing.AppHost;

/**
 * The item view a section page gets for each kind of feed item, built the way the section screen
 * builds a page for a group (SectionViewFactory, then the header and the items bound).
 */
@RunWith(RobolectricTestRunner.class)
public class SectionItemViewsTest {
    /**
     * Set by the test before any pageFor call; pageFor reads the section fragment from it, so the
     * screen must already be open.
     */
    private SectionActivity activity;
    /**
     * The local server's base URL, put in front of every image, audio and article URL in the item
     * JSON.
     */
    private String base;

    @Test
    public void eachItemTypeGetsItsViewShowingTheItem() throws Exception {
        // The base comes from the server only when pointAtLocalServer returns something non-null.
        base = AppHost.pointAtLocalServer() != null ? AppHost.server().getBaseUrl() : null;
        SectionScreen.signIn(SectionFragmentTest.TECHNOLOGY);
        activity = SectionScreen.open(SectionFragmentTest.TECHNOLOGY);
        // One JSON image fragment of 320 by 200 pixels, shared by the image, video, album and
        // cover items below.
        String image = "\"image\":{\"largeURL\":\"" + base + "/images/travel-1.png\",\"original_width\":320,\"original_height\":200}";

        View view = pageFor("{\"type\":\"image\",\"id\":\"i1\",\"title\":\"Harbour at dawn\"," + image + "}");
        assertTrue(view instanceof ImageItemViewPhone);
        assertTrue(texts(view).toString(), texts(view).contains("Harbour at dawn"));
        // a picture without a title is captioned with its excerpt
        view = pageFor("{\"type\":\"image\",\"id\":\"i2\",\"excerptText\":\"Boats coming in\"," + image + "}");
        assertTrue(texts(view).toString(), texts(view).contains("Boats coming in"));

        view = pageFor("{\"type\":\"video\",\"id\":\"v1\",\"title\":\"The night train\"," + image + "}");
        assertTrue(view instanceof ImageItemViewPhone);
        assertTrue(texts(view).contains("The night train"));
        // A video uses the same view class as a picture, so the one ImageButton under it is what
        // sets it apart here.
        assertEquals(1, SectionScreen.find(view, ImageButton.class).size());

        view = pageFor("{\"type\":\"audio\",\"id\":\"a1\",\"title\":\"Morning show\",\"duration\":125,\"audioURL\":\"" + base + "/article/a1\"}");
        assertTrue(view instanceof AudioView);
        // The duration is in seconds: 125 is 2 minutes and 5 seconds, shown zero-padded as
        // "02:05".
        assertTrue(texts(view).toString(), texts(view).containsAll(java.util.Arrays.asList("Morning show", "02:05")));

        view = pageFor("{\"type\":\"album\",\"id\":\"al1\",\"title\":\"Coast walk\",\"items\":["
                + "{\"type\":\"image\",\"id\":\"al1-1\"," + image + "},{\"type\":\"image\",\"id\":\"al1-2\"," + image + "},"
                + "{\"type\":\"image\",\"id\":\"al1-3\"," + image + "}]}");
        assertTrue(view instanceof AlbumItemView);
        int pictures = 0;
        // Only the album view's direct children are counted, so pictures nested deeper would not
        // count toward the three.
        for (int i = 0; i < ((AlbumItemView) view).getChildCount(); i++) {
            pictures += ((AlbumItemView) view).getChildAt(i) instanceof FLImageView ? 1 : 0;
        }
        // three pictures fill the largest picture template that holds no more than three
        assertEquals(3, pictures);
        // The template is checked by its name string.
        assertEquals("Hero and two", ((AlbumItemView) view).getAlbumTemplate().name);

        view = pageFor("{\"type\":\"status\",\"id\":\"s1\",\"service\":\"flipboard\",\"text\":\"Fixed the leaky tap at last\",\"authorDisplayName\":\"Riley Reader\"}");
        assertTrue(view instanceof StatusItemView);
        assertTrue(texts(view).toString(), texts(view).contains("Fixed the leaky tap at last"));

        // A native ad carries the post it stands for under refersTo, and its view is expected to
        // hold a post view for that post.
        view = pageFor("{\"type\":\"native-ad\",\"id\":\"n1\",\"refersTo\":{\"type\":\"post\",\"id\":\"n1-post\",\"title\":\"Knives that stay sharp\","
                + "\"excerptText\":\"Hand-forged in a small workshop.\",\"sourceURL\":\"" + base + "/article/road-5\"}}");
        assertTrue(view instanceof NativeAdItemView);
        assertEquals(1, SectionScreen.find(view, PostItemView.class).size());
        assertTrue(texts(view).toString(), texts(view).contains("Knives that stay sharp"));

        // a section's cover item makes the cover page
        view = pageFor("{\"type\":\"sectionCover\",\"id\":\"c1\",\"title\":\"Night Trains\",\"authorDisplayName\":\"Sam Reader\"," + image + "}");
        // The actual class name is the failure message, so a wrong view type shows up in the
        // report.
        assertTrue(view.getClass().getName(), view instanceof flipboard.gui.section.cover.SectionCover);
        assertTrue(texts(view).toString(), texts(view).contains("Night Trains"));
    }

    /** The one item view of the page built for a group holding only this item. */
    private View pageFor(String json) {
        FeedItem item = JsonMapper.fromJson(json, FeedItem.class);
        SectionFragment fragment = activity.sectionFragment;
        // The group holds only this item and uses the builder's backup template, so the page
        // should get exactly one item view.
        Group group = new Group(fragment.section, SectionGroupBuilder.getBackupTemplate(), item, Group$Type.REGULAR);
        // The fragment fills two of the arguments, and the last one is null.
        SectionPage page = SectionViewFactory.getPageForGroup(activity, fragment.section, group, fragment.itemCount, fragment, fragment, null);
        // The header is updated before the items are bound, the same order the screen uses.
        page.updateHeader();
        page.bindItems();
        // The item JSON is the failure message, so a page with no item view, or with several,
        // names the item that caused it.
        assertEquals(json, 1, page.itemViews.size());
        return page.itemViews.get(0);
    }

    /**
     * Delegates to the shared helper, which collects non-blank texts depth-first.
     */
    private static List<String> texts(View view) {
        return SectionScreen.texts(view);
    }
}
