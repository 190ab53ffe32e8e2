/*
 * Opens the detail reader on items of one locally served section and checks what each kind of
 * content view ends up showing. setUp points the app at the local server, fakes a wifi connection,
 * waits for the config and for the section's items, and only then does a test launch an activity,
 * because the views read both. Each test builds the intent, finds the single view of the expected
 * type, then waits with settleUntil for the asynchronous load. The view under test is reached
 * through Screens helpers and the shadow WebView.
 */
package flipboard.gui.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import flipboard.activities.DetailActivity;
import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.gui.FLBitmapView;
import flipboard.gui.Screens;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.AppHost;

/**
 * The detail reader's content views, each opened with the intent a section's item tap builds:
 * a feed story in the item template, a photo, a video, a magazine page with its links, and the
 * related posts that follow it.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailViewsTest {
    /**
     * One id serves both as the Section built in setUp and as the "sid" extra, so the launched
     * activity finds the section whose items were fetched there.
     */
    private static final String DESK = "flipboard/feed/media-desk";
    private Section section;

    @Before
    public void setUp() throws Exception {
        // Runs first so every later request, including the config fetch, goes to the local server.
        Application app = AppHost.pointAtLocalServer();
        // the reader is on wifi, where pictures load without a tap
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast tells listeners that the faked network changed; only setting the shadow's
        // state would not notify them.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the reader comes from a section screen, so the app is in front and its network resumed
        flipboard.io.NetworkManager.instance.resume();
        FlipboardManager.sharedInstance.getConfigSettingBlocking();
        // Waits for the feed template URL because feedStoryFillsTemplate renders its story through
        // that template.
        assertTrue("config loaded", AppHost.settleUntil(() -> FlipboardManager.sharedInstance.getConfigSetting().FeedTemplateHTMLURLString != null, 5000));
        section = new Section(DESK, "Media Desk", "flipboard", null, false);
        // The section is added to the current user before fetching, the way a followed section is
        // held while it loads.
        FlipboardManager.sharedInstance.currentUser.addSection(section, "test");
        section.fetchItems(true, null, null);
        // "media-mag" is used as the sign that the fetch is done; the 20-second limit is longer
        // than the others because this wait covers the whole section fetch.
        assertTrue("items loaded", AppHost.settleUntil(() -> section.findItem("media-mag") != null, 20000));
    }

    @After
    public void tearDown() {
        // Closes what AppHost launched so no activity carries over into the next test.
        AppHost.closeAll();
    }

    /** The phone's item tap (SectionFragment.startDetailActivity): one item, no paging. */
    private Activity openTapped(Class<? extends DetailActivity> type, String itemId) {
        // Only the current item's id is passed and no list of ids, so the reader has one item and
        // no paging.
        return AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("sid", DESK).putExtra("extra_current_item", itemId)
                .putExtra("extra_opened_from_section_fragment", true));
    }

    private static <T> T only(Activity activity, Class<T> type) {
        List<T> views = Screens.all(activity.getWindow().getDecorView(), type);
        // Fails with the type and activity in the message when there are zero matches or more than
        // one, so a test never checks the wrong copy.
        assertEquals(type.getSimpleName() + " in " + activity, 1, views.size());
        return views.get(0);
    }

    /**
     * Whether the picture was fetched and decoded into the view. Under Robolectric the window stays
     * GONE, so the bitmap view never schedules its draw (hasContent); the decoded bitmap handed
     * to it is what a reader would see.
     */
    private static boolean imageShown(View view) {
        try {
            // Read by reflection because the decoded bitmap is private; hasContent alone stays
            // false here since the draw is never scheduled.
            java.lang.reflect.Field decoded = FLBitmapView.class.getDeclaredField("bitmap");
            decoded.setAccessible(true);
            for (FLBitmapView bitmap : Screens.all(view, FLBitmapView.class)) {
                // Any one matching FLBitmapView under the view is enough; an empty tree returns
                // false.
                if (bitmap.hasContent() || decoded.get(bitmap) != null) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Job: a feed story shows in the server's item template, filled with the item's own fields. */
    @Test
    public void feedStoryFillsTemplate() throws Exception {
        Activity detail = openTapped(DetailActivityStayOnRotation.class, "media-feed");
        RssDetailView view = only(detail, RssDetailView.class);
        assertTrue("template filled", AppHost.settleUntil(() -> shadowOf(view.webView).getLastLoadDataWithBaseURL() != null, 10000));
        String html = shadowOf(view.webView).getLastLoadDataWithBaseURL().data;
        // The regex fails the test if any brace pair wrapping only letters is left, such as an
        // unfilled "{title}"; CSS blocks like the @font-face rule contain spaces and colons inside
        // the braces, so they do not match.
        assertTrue(html, html.contains("<title>Tide pools after the storm</title>")
                && html.contains("<p>The storm left the pools full of stranded starfish.</p>")
                && html.contains("Ines Caldeira, Media Desk") && html.contains("class=\"fullscreen\"")
                && html.contains("@font-face") && !html.matches("(?s).*\\{[a-zA-Z]+\\}.*"));

        // a tapped picture in the story opens full screen
        String picture = AppHost.server().getBaseUrl() + "/images/food-1.png";
        // shouldOverrideUrlLoading returns true when the client handles the link itself, and the
        // image URL inside the encoded HTML should reach the next activity's "detail_image_url".
        assertTrue(shadowOf(view.webView).getWebViewClient().shouldOverrideUrlLoading(view.webView,
                "flipmag://showHTML?html=" + Uri.encode("<img src=\"" + picture + "\">")));
        assertEquals(picture, shadowOf(detail).getNextStartedActivity().getStringExtra("detail_image_url"));
    }

    /** Job: a photo opens full screen with its title, the picture drawn from the server. */
    @Test
    public void photoShowsImageAndTitle() {
        Activity detail = openTapped(DetailActivityStayOnRotation.class, "media-photo");
        ImageDetailView view = only(detail, ImageDetailView.class);
        assertTrue(Screens.texts(view).toString(), Screens.texts(view).contains("Harbour lights at dusk"));
        assertTrue("picture shown", AppHost.settleUntil(() -> imageShown(view.imageView), 10000));
    }

    /** Job: a video among the section's items (paging detail) shows its poster, title and publisher. */
    @Test
    public void videoShowsPosterAndTitle() {
        // Unlike openTapped, this passes the list of ids the reader can page through, with the
        // clip in the middle as the current item.
        Activity detail = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("extra_item_ids", new String[]{"media-photo", "media-clip", "media-feed"})
                .putExtra("sid", DESK).putExtra("extra_current_item", "media-clip")
                .putExtra("extra_opened_from_section_fragment", true));
        VideoDetailView view = only(detail, VideoDetailView.class);
        // Checks that the view shows the current item and not simply the first id in the array.
        assertEquals("media-clip", view.getItem().id);
        List<String> texts = Screens.texts(view);
        assertTrue(texts.toString(), texts.contains("Inside a keyboard factory") && texts.contains("Media Desk"));
        assertTrue("poster shown", AppHost.settleUntil(() -> imageShown(view.imageView), 10000));
    }

    /** Job: a magazine page loads its paginated page; the page's showImage link opens the picture full screen. */
    @Test
    public void magazinePageLoadsAndShowsImageLink() throws Exception {
        Activity detail = openTapped(DetailActivity.class, "media-mag");
        FlipmagDetailView view = only(detail, FlipmagDetailView.class);
        FeedItem item = section.findItem("media-mag");
        // The phone asks for the page with "&formFactor=phone" appended to the item's
        // sourceMagazineURL, so the loaded URL must equal that exact string.
        assertTrue("page loaded", AppHost.settleUntil(() -> (item.sourceMagazineURL + "&formFactor=phone").equals(shadowOf(view.webView).getLastLoadedUrl()), 10000));

        String picture = AppHost.server().getBaseUrl() + "/images/food-1.png";
        assertTrue(shadowOf(view.webView).getWebViewClient().shouldOverrideUrlLoading(view.webView, "flipmag://showImage?url=" + picture));
        Intent shown = shadowOf(detail).getNextStartedActivity();
        assertNotNull("showImage opened nothing", shown);
        assertEquals(picture, shown.getStringExtra("detail_image_url"));
        // The intent is launched for real so the full-screen image view can be checked to load the
        // picture, not only to be asked for.
        Activity image = AppHost.launch(shown);
        assertFalse(image.isFinishing());
        assertTrue("picture shown", AppHost.settleUntil(() -> imageShown(only(image, ImageDetailView.class).imageView), 10000));
    }

    /** Job: after a magazine page, the item's more-stories section is offered as a list of related posts. */
    @Test
    public void relatedPostsFollowMagazinePage() {
        Activity detail = openTapped(DetailActivity.class, "media-mag");
        // The list is added after the page loads, so the test waits for it to appear before only()
        // asserts there is exactly one.
        assertTrue("related posts added", AppHost.settleUntil(
                () -> !Screens.all(detail.getWindow().getDecorView(), SimplePostItemList.class).isEmpty(), 10000));
        SimplePostItemList list = only(detail, SimplePostItemList.class);
        // shownCount counts the related posts actually offered; three match the three titles
        // checked below.
        assertEquals(3, list.shownCount);
        String texts = String.join(" | ", Screens.texts(list));
        assertTrue(texts, texts.contains("More from the Media Desk") && texts.contains("Night buses, mapped")
                && texts.contains("Bread from one oven") && texts.contains("Radio in the valley"));
    }
}
