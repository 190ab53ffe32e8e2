/*
 * Takes a signed-in user's magazine through sharing and unfollowing against the local server. The
 * test signs up without waiting for the state sync, creates a public magazine with
 * CreateMagazineRequest, and refetches the user's magazines until it appears. It then calls
 * ShareUtil.shareSectionCover and inspects the chooser intent it starts. The short link in the
 * shared text is requested directly with redirects off, to confirm it redirects into the app's
 * showsection link for that magazine. Finally, unfollowMagazine must remove the magazine from the
 * user's list.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.FirstRunActivity;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.CreateMagazineRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback2;
import flipboard.service.Section;
import flipboard.service.Section$MagazineVisibility;
import flipboard.service.User;
import flipboard.testing.AppHost;
import flipboard.toolbox.usage.UsageEvent$InviteFrom;

/** A user's magazine: shared by its short link from the magazine menu, then unfollowed. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    /**
     * Looks the magazine up by its target in the user's current list. A null list counts as not
     * having it, so the polls below can run before any fetch completes.
     */
    private static boolean has(User user, String target) {
        if (user.magazines != null) {
            for (Magazine magazine : user.magazines) {
                if (target.equals(magazine.magazineTarget)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void magazineIsSharedThenUnfollowed() throws Exception {
        final User user = LocalAccount.signUp(false);
        FirstRunActivity activity = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        // Drains the activities the first-run screen started during setup, so the later peek and
        // get see only the share chooser.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the screen started itself
        }
        // One-element array so the anonymous callback can hand back its result.
        final FLObject[] created = new FLObject[1];
        new CreateMagazineRequest(FlipboardManager.sharedInstance, user).setArguments("Weekend Reads", "Long pieces", Section$MagazineVisibility.publicMagazine,
                new ResultCallback2<FLObject>() {
                    @Override
                    public void notifySuccess(FLObject result) {
                        created[0] = result;
                    }

                    @Override
                    public void notifyFailure(String errorReason) {
                        throw new AssertionError(errorReason);
                    }
                });
        assertTrue("magazine not made", AppHost.settleUntil(() -> created[0] != null, 10000));
        // The reply wraps the new magazine under the magazine key. Its magazineTarget identifies
        // it in the user's list, and its remoteid is the section id used for sharing.
        FLObject magazine = (FLObject) created[0].get("magazine");
        final String target = magazine.getString("magazineTarget");
        String remoteid = magazine.getString("remoteid");
        // The fetch is asynchronous, so has is polled until the new magazine shows up.
        user.fetchMagazines();
        assertTrue("magazine not among the user's", AppHost.settleUntil(() -> has(user, target), 10000));

        ShareUtil.shareSectionCover(activity, new Section(remoteid, "Weekend Reads", "flipboard", null, false), false, UsageEvent$InviteFrom.magazine_menu);
        // The chooser may start only after asynchronous work, so the test waits for any started
        // activity before taking it.
        assertTrue("nothing shared", AppHost.settleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the actual send intent under EXTRA_INTENT, and the shared text sits in
        // that intent's EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Weekend Reads"));
        // The link must be a /s/ short link on the local server's loopback address, with any port.
        Matcher link = Pattern.compile("http://127\\.0\\.0\\.1:\\d+/s/\\S+").matcher(text);
        assertTrue(text, link.find());
        HttpURLConnection connection = (HttpURLConnection) new URL(link.group()).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read; following
        // them would try to open the custom-scheme target.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String opens = connection.getHeaderField("Location");
        // The redirect must open the magazine's section, with the remoteid URL-encoded in UTF-8.
        assertTrue(opens, opens.startsWith("flipboard://showsection/" + URLEncoder.encode(remoteid, "UTF-8")));

        ShareUtil.unfollowMagazine(target);
        assertTrue("magazine still the user's", AppHost.settleUntil(() -> !has(user, target), 10000));
        // The list must still exist after the unfollow, since has treats a null list as absent and
        // the previous check would pass trivially.
        assertNotNull(user.magazines);
    }
}
