/*
 * Signs in against the local server, creates a public magazine through the curator endpoint with
 * one linked article, then opens that magazine and the current user's profile as sections. The
 * magazine must show its title on the first page and the linked article on the second. The profile
 * must open on exactly one ProfileCover carrying the reader's name, and the article must lead its
 * second group. The user id read from FlipboardManager after sign-in ties the magazine request and
 * the profile section id together.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;

import flipboard.activities.SectionActivity;
import flipboard.gui.section.header.ProfileCover;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppHost;

/**
 * A magazine and a profile opened as sections: the magazine opens on its cover, with its title,
 * followed by what was flipped into it; the reader's profile opens on the profile cover, followed by the reader's flips.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndMagazineSectionTest {

    @Test
    public void magazineShowsItsFlipsAndProfileOpensOnItsCover() throws Exception {
        // This has to run before signIn so that sign-in and every later request reach the local
        // server whose base URL is read next.
        AppHost.pointAtLocalServer();
        SectionScreen.signIn(SectionFragmentTest.TECHNOLOGY, "flipboard/topic/science");
        String base = AppHost.server().getBaseUrl();
        String uid = FlipboardManager.sharedInstance.currentUser.uid;
        // The title and link are URL-encoded into a form body. The link points at the local
        // server's own article, so that article becomes the magazine's first flip.
        JsonObject made = SectionScreen.post(base + "/v1/curator/createMagazine/" + uid,
                "title=" + SectionScreen.enc("Night Trains") + "&magazineVisibility=public&link=" + SectionScreen.enc(base + "/article/road-1"));
        // The whole response is the failure message, so a refused create shows what the server
        // returned.
        assertTrue(made.toString(), made.get("success").getAsBoolean());
        // The remoteid from the response is the section id the magazine is opened under.
        String magazine = made.getAsJsonObject("magazine").get("remoteid").getAsString();

        SectionActivity magazinePage = SectionScreen.open(magazine);
        SectionFragment fragment = magazinePage.sectionFragment;
        assertTrue(fragment.section.isMagazine());
        assertTrue(SectionScreen.texts(SectionScreen.page(fragment, 0)).contains("Night Trains"));
        // Page 0 is the cover, so the flipped item is looked for on page 1.
        List<String> texts = SectionScreen.texts(SectionScreen.page(fragment, 1));
        assertTrue(texts.toString(), texts.contains("Across the mountains by night train"));

        SectionActivity profilePage = SectionScreen.open("flipboard/user/" + uid);
        fragment = profilePage.sectionFragment;
        assertTrue(fragment.section.isProfile());
        SectionPage cover = SectionScreen.page(fragment, 0);
        assertEquals(1, SectionScreen.find(cover, ProfileCover.class).size());
        assertTrue(SectionScreen.texts(cover).toString(), SectionScreen.texts(cover).contains("Sam Reader"));
        // Group 1 is the first page after the cover; the flip is checked on the model's title
        // rather than on rendered text.
        FeedItem flip = fragment.groups.get(1).items.get(0);
        assertEquals("Across the mountains by night train", flip.title);
    }
}
