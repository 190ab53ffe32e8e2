package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.SectionActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.testing.AppHost;

/**
 * Links into the app, as a notification or another app opens them through FlipboardUrlHandler:
 * showsection opens the section's screen, addSection follows the section, showSignIn opens the
 * service's sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FlipboardUrlHandlerTest {

    @Test
    public void linksOpenTheirScreens() throws Exception {
        AppHost.pointAtLocalServer();
        AppHost.settle();
        ServerCalls.signUp("Lin Links");
        FlipboardManager manager = FlipboardManager.sharedInstance;

        Intent section = open("flipboard://showsection/flipboard%2Ftopic%2Ftravel?title=Travel");
        assertEquals(SectionActivity.class.getName(), section.getComponent().getClassName());
        assertEquals("flipboard/topic/travel", section.getStringExtra("sid"));

        open("flipboard://addSection/flipboard%2Ftopic%2Ffood?title=Food");
        Section food = manager.currentUser.getSectionByRemoteId("flipboard/topic/food");
        assertNotNull(food);
        assertTrue(manager.currentUser.sections.contains(food));

        Intent signIn = open("flipboard://showSignIn?service=socialnet&from=test");
        assertEquals(ServiceLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("socialnet", signIn.getStringExtra("service"));
        assertEquals("test", signIn.getStringExtra("extra_content_discovery_from_source"));

        // a story link that names no section is turned away rather than crashing the handler
        assertNull(open("sstream://storyitem/story-1?title=Story"));

        // openUrl opens its web address, and a link that has none is turned away
        Intent web = open("flipboard://openUrl?url=https%3A%2F%2Fexample.org%2Fnews");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/news", web.getDataString());
        assertNull(open("flipboard://openUrl"));
    }

    /** Opens the link as a VIEW intent of the handler; returns the intent it started, if any. */
    private static Intent open(String link) {
        Activity handler = Robolectric.buildActivity(FlipboardUrlHandler.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        AppHost.settle();
        assertTrue(handler.isFinishing());
        return shadowOf(handler).getNextStartedActivity();
    }
}
