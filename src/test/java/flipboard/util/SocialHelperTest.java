/*
 * Checks that liking reaches the local server and that failures surface. One test toggles a like
 * twice on the first item of a user section and reads the server's like count back after each
 * toggle. It then puts the server in maintenance and holds requests with an interceptor, so the
 * immediate like can be seen before the refusal reverts it. The other tests check that
 * SocialSaveTask reports a refused save through notifyFailure and that a signed-out user gets a
 * login prompt instead of a like. The @After hook turns maintenance off so it does not carry into
 * the next test.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.io.NetworkManager;
import flipboard.json.JsonMapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.ApiCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SocialSaveTask;
import flipboard.service.User;
import flipboard.testing.AppHost;

/** Liking and unliking an item from the user's feed, as the item's like button does. */
@RunWith(RobolectricTestRunner.class)
public class SocialHelperTest {

    @After
    public void endMaintenance() throws Exception {
        AppHost.server().setMaintenance(false, null);
    }

    /**
     * Reads likeCount from the first entry of items in the server's commentary reply for this user
     * and the item's social id. The casts expect at least one entry, and any exception here is
     * treated by the polls below as not yet stored.
     */
    private static int likesOnServer(User user, FeedItem item) throws Exception {
        URL url = new URL(AppHost.server().getBaseUrl() + "/v1/social/commentary/" + user.uid + "?oid=" + item.getSocialId());
        try (InputStream in = url.openStream()) {
            FLObject reply = JsonMapper.fromJson(in, FLObject.class);
            return (Integer) ((FLObject) ((List<?>) reply.get("items")).get(0)).get("likeCount");
        }
    }

    @Test
    public void likeAndUnlikeReachTheServer() throws Exception {
        User user = LocalAccount.signUp(false);
        // Takes the last of the user's sections and waits until its feed has loaded items.
        final Section section = user.sections.get(user.sections.size() - 1);
        assertTrue("no items in " + section, AppHost.settleUntil(section::hasItems, 10000));
        FeedItem item = section.items.get(0);
        FlipboardActivity activity = Robolectric.buildActivity(FirstRunActivity.class).setup().get();

        SocialHelper.toggleLike(item, activity, section, null);
        // The like shows on the item at once, before the server replies; the poll below waits
        // until the server's count actually reaches 1.
        assertTrue(item.isLiked());
        assertTrue("like not stored", AppHost.settleUntil(() -> {
            try {
                return likesOnServer(user, item) == 1;
            } catch (Exception e) {
                return false;
            }
        }, 10000));

        SocialHelper.toggleLike(item, activity, section, null);
        assertFalse(item.isLiked());
        assertTrue("unlike not stored", AppHost.settleUntil(() -> {
            try {
                return likesOnServer(user, item) == 0;
            } catch (Exception e) {
                return false;
            }
        }, 10000));

        // a like the server refuses is taken back (the refusal is held until the like was seen)
        AppHost.server().setMaintenance(true, null);
        // The latch holds every request made through the app's HTTP client until the test has seen
        // the like applied locally. Without it, the refusal could revert the like before the
        // assertion on the item runs.
        CountDownLatch seen = new CountDownLatch(1);
        NetworkManager.instance.httpClient.interceptors().add(chain -> {
            try {
                seen.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Interruption is turned into an I/O failure, the checked exception an interceptor
                // may throw.
                throw new InterruptedIOException();
            }
            return chain.proceed(chain.request());
        });
        SocialHelper.toggleLike(item, activity, section, null);
        assertTrue(item.isLiked());
        // Releases the held request; the server in maintenance refuses it, and the like must then
        // be rolled back on the item.
        seen.countDown();
        assertTrue("failed like still shown", AppHost.settleUntil(() -> !item.isLiked(), 10000));
    }

    @Test
    public void saveTheServerRefusesIsReportedAsAFailure() throws Exception {
        User user = LocalAccount.signUp(false);
        FeedItem item = new FeedItem();
        item.id = "harbor-2";
        item.service = "flipboard";
        item.sourceURL = "https://example.com/harbor-2";
        // Maintenance is on before the save starts, so the save's own request is refused.
        AppHost.server().setMaintenance(true, null);
        CountDownLatch failed = new CountDownLatch(1);
        new SocialSaveTask(FlipboardManager.sharedInstance.getFlap(), user).configure("flipboard", item, new ApiCallback<FLObject>() {
            @Override
            public void notifySuccess(FLObject result) {
            }

            @Override
            public void notifyFailure(String message) {
                failed.countDown();
            }
        });
        // Waits up to 30 seconds for notifyFailure. notifySuccess does nothing, so a save that
        // wrongly succeeds shows up as this timeout.
        assertTrue("refused save never reported", AppHost.settleUntil(() -> failed.getCount() == 0, 30000));
    }

    @Test
    public void signedOutUserIsAskedToSignInFirst() throws Exception {
        AppHost.pointAtLocalServer();
        FlipboardActivity activity = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        FeedItem item = new FeedItem();
        item.id = "harbor-1";
        item.service = "flipboard";
        // With no signed-in user and no section, the toggle must show a fragment tagged login and
        // leave the item unliked.
        SocialHelper.toggleLike(item, activity, null, null);
        AppHost.settle();
        assertNotNull("no sign-in prompt", activity.getSupportFragmentManager().findFragmentByTag("login"));
        assertFalse(item.isLiked());
        // The server must hold no like for the current anonymous user either.
        assertEquals(0, likesOnServer(FlipboardManager.sharedInstance.currentUser, item));
    }
}
