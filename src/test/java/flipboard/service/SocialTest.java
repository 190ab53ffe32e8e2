/*
 * Exercises a signed-in user's social calls against the local server: follows, likes and comments,
 * magazines and flips, and invites. A fresh account is signed up before each test. App calls are
 * made through the manager, user or network layer, and their effects are confirmed by fetching
 * fresh server state in a polling loop. Callbacks and Rx subscriptions store into AtomicReference
 * or volatile holders, which ServerCalls.await polls. A second person is created straight on the
 * server when a test needs one, so the app's current user stays the signed-up account.
 */
package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import flipboard.json.JsonMapper;
import flipboard.model.CommentaryResult;
import flipboard.model.CommentaryResult$Item;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Magazine;
import flipboard.model.UserListResult;
import flipboard.testing.AppHost;
import flipboard.toolbox.MessageListener;

/**
 * The social calls of a signed-in user against the local server: being followed (the unread
 * notification count), following and unfollowing a person and the follow lists, liking and commenting on an item as its commentary shows it,
 * creating a magazine and flipping an item into it, and inviting someone by email.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * Both fields are set before each test by signUp and refer to the freshly created account.
     */
    private FlipboardManager manager;
    private String uid;

    /**
     * A new account per test means follow lists, notification counts and magazines start empty.
     */
    @Before
    public void signUp() throws Exception {
        AppHost.pointAtLocalServer();
        AppHost.settle();
        manager = FlipboardManager.sharedInstance;
        uid = ServerCalls.signUp("Sol Social");
    }

    @Test
    public void followAndUnfollowAPerson() throws Exception {
        // Created straight on the server, so the app stays signed in as the test's own user.
        String olive = otherPerson("Olive Other");
        // The link makes a profile Section for Olive, which the follow calls below act on.
        FeedSectionLink link = new FeedSectionLink();
        link.remoteid = "flipboard/user/" + olive;
        link.title = "Olive Other";
        link.feedType = "profile";
        link.service = "flipboard";
        link.userID = olive;
        Section profile = new Section(link);

        // Olive follows the user first: the user's unread notification count goes up
        JsonObject followed = ServerCalls.get("/v1/social/follow/" + olive + "?service=flipboard&serviceUserid=" + uid);
        assertTrue(followed.toString(), followed.get("success").getAsBoolean());
        // The count is only refreshed on request, so the call is made before waiting for it to
        // reach 1.
        manager.currentUser.refreshUnreadCount();
        assertTrue(ServerCalls.await(() -> manager.currentUser.unreadNotificationCount == 1));

        // isFollowingAuthor is set at once, as the unwaited assert shows, while the server's list
        // is polled until it catches up.
        manager.currentUser.followAuthorSection(profile, true, true, "test");
        assertTrue(profile.tocSection.isFollowingAuthor);
        assertTrue(ServerCalls.await(() -> following(uid).contains("Olive Other")));
        // the list screen's request: whom the user follows
        assertEquals(Collections.singletonList("Olive Other"), followListOnScreen(Flap$FollowListType.FOLLOWING));

        // Clears the flag immediately too; the server's list is then polled until it is empty.
        manager.currentUser.unfollowAuthor(profile, null);
        assertFalse(profile.tocSection.isFollowingAuthor);
        assertTrue(ServerCalls.await(() -> following(uid).isEmpty()));
        // and who follows the user
        assertEquals(Collections.singletonList("Olive Other"), followListOnScreen(Flap$FollowListType.FOLLOWERS));

        // following oneself is refused, and the optimistic flag is put back
        link.remoteid = "flipboard/user/" + uid;
        // Points the same link at the user's own uid to build a profile of oneself.
        link.userID = uid;
        Section own = new Section(link);
        manager.currentUser.followAuthorSection(own, true, true, "test");
        // The flag is set first and only drops back once the server refuses, hence the wait.
        assertTrue(ServerCalls.await(() -> !own.tocSection.isFollowingAuthor));
    }

    @Test
    public void likeAndCommentShowInTheCommentary() throws Exception {
        // commentary is fetched while the app is in front
        ServerCalls.inFront();
        // The item's social id is the key that commentary and comments use.
        Section section = loaded("flipboard/topic/travel");
        FeedItem item = section.items.get(0);
        String oid = item.getSocialId();

        // Likes the item; its effect is only checked through a later commentary fetch.
        item.likeUnlike(null, true, section, null, null);
        FlapObjectResultHolder comment = new FlapObjectResultHolder();
        // success stays null until the answer arrives, so null means still pending rather than
        // failed.
        FlapService.getFlapNetwork().comment(oid, "Booked the train already").subscribe(r -> comment.success = r.success);
        // commentary(oid) fetches afresh each time the condition is checked, so it waits until the
        // server counts the like.
        assertTrue(ServerCalls.await(() -> comment.success != null && commentary(oid).likeCount == 1));
        assertTrue(comment.success);
        CommentaryResult$Item activity = commentary(oid);
        assertEquals(1, activity.commentCount);
        // The whole commentary is serialized so the comment text can be found without knowing its
        // field layout; the JSON also serves as the failure message.
        assertTrue(JsonMapper.toJson(activity), JsonMapper.toJson(activity).contains("Booked the train already"));

        item.likeUnlike(null, false, section, null, null);
        // Unliking must bring the server's like count back to 0.
        assertTrue(ServerCalls.await(() -> commentary(oid).likeCount == 0));
    }

    @Test
    public void createAMagazineAndFlipIntoIt() throws Exception {
        AtomicReference<FLObject> created = new AtomicReference<>();
        // Only the success reference is given, so a refusal here leaves created null and the wait
        // below fails.
        new CreateMagazineRequest(manager, manager.currentUser).setArguments("Weekend Reads", "Long reads for slow days",
                Section$MagazineVisibility.publicMagazine, callback(created, null));
        assertTrue(ServerCalls.await(() -> created.get() != null));
        // The result's "magazine" object is converted through its JSON string into the Magazine
        // model.
        Magazine magazine = JsonMapper.fromJson(created.get().getObject("magazine").toString(), Magazine.class);
        assertEquals("Weekend Reads", magazine.title);

        Section travel = loaded("flipboard/topic/travel");
        FeedItem item = travel.items.get(0);
        FlapObjectResultHolder flip = new FlapObjectResultHolder();
        // Flips the first travel item with a caption into the new magazine, targeting it by
        // magazineTarget and naming the travel section as the source.
        FlapService.getFlapNetwork().compose("For the trip", "flipboard", item.sourceURL, travel.tocSection.remoteid,
                Collections.singletonList(magazine.magazineTarget)).subscribe(r -> flip.success = r.success);
        assertTrue(ServerCalls.await(() -> flip.success != null));
        assertTrue(flip.success);

        // A loaded magazine starts with a cover item, so the flipped item is the second entry.
        Section mag = loaded(magazine.remoteid);
        assertEquals("Weekend Reads", mag.getTitle());
        assertTrue(mag.items.get(0).isSectionCover());
        assertEquals(item.title, mag.items.get(1).title);

        // The list is loaded asynchronously, so the wait checks both that it is non-null and that
        // it is non-empty.
        manager.currentUser.fetchMagazines();
        assertTrue(ServerCalls.await(() -> manager.currentUser.magazines != null && !manager.currentUser.magazines.isEmpty()));
        assertEquals("Weekend Reads", manager.currentUser.magazines.get(0).title);

        // a second magazine of the same name is refused
        AtomicReference<String> refused = new AtomicReference<>();
        // Private visibility is still refused, so the clash comes from the repeated name.
        new CreateMagazineRequest(manager, manager.currentUser).setArguments("Weekend Reads", null,
                Section$MagazineVisibility.privateMagazine, callback(null, refused));
        assertTrue(ServerCalls.await(() -> refused.get() != null));
        assertEquals("You already have a magazine called Weekend Reads.", refused.get());
    }

    @Test
    public void inviteByEmail() {
        AtomicReference<FLObject> sent = new AtomicReference<>();
        AtomicReference<String> refused = new AtomicReference<>();
        // Both invites are in flight at once; each callback fills only its own reference, and one
        // wait covers both answers.
        manager.sendInvite(manager.currentUser, "friend@example.org", "Friend", callback(sent, null));
        manager.sendInvite(manager.currentUser, "not an address", "Nobody", callback(null, refused));
        assertTrue(ServerCalls.await(() -> sent.get() != null && refused.get() != null));
        assertEquals("Please enter a valid email address.", refused.get());
    }

    /** A result holder for the Retrofit calls' answers. */
    static final class FlapObjectResultHolder {
        /**
         * volatile because the subscriber writes the value while the polling condition reads it.
         */
        volatile Boolean success;
    }

    /**
     * A null reference drops that outcome, so an unexpected result leaves the wanted reference
     * empty and the caller's wait fails by timeout.
     */
    private static ResultCallback2<FLObject> callback(AtomicReference<FLObject> success, AtomicReference<String> failure) {
        return new ResultCallback2<FLObject>() {
            @Override
            public void notifySuccess(FLObject result) {
                if (success != null) {
                    success.set(result);
                }
            }

            @Override
            public void notifyFailure(String message) {
                if (failure != null) {
                    failure.set(message);
                }
            }
        };
    }

    private Section loaded(String remoteid) {
        // No title is passed; a loaded magazine's title must therefore come from the server.
        Section section = new Section(remoteid, null, "flipboard", null, false);
        AtomicReference<Object> ended = new AtomicReference<>();
        // Registered before fetchItems so the END_UPDATE message cannot be missed.
        section.addObserver((MessageListener<Section, Section$Message, Object>) (s, message, data) -> {
            if (message == Section$Message.END_UPDATE) {
                ended.set(data);
            }
        });
        assertTrue(section.fetchItems(true, null, null));
        assertTrue(ServerCalls.await(() -> ended.get() != null));
        // A finished update with no items would break callers that take items.get(0).
        assertTrue(section.hasItems());
        return section;
    }

    /**
     * A fresh fetch on every call, so it can be polled; a failure throws at once with the server's
     * message.
     */
    private CommentaryResult$Item commentary(String oid) {
        AtomicReference<CommentaryResult> result = new AtomicReference<>();
        manager.fetchCommentary(Collections.singletonList(oid), new CommentaryCallback() {
            @Override
            public void notifySuccess(CommentaryResult r) {
                result.set(r);
            }

            @Override
            public void notifyFailure(String message) {
                throw new AssertionError(message);
            }
        });
        assertTrue(ServerCalls.await(() -> result.get() != null));
        // Only one oid was asked for, so the first item is its commentary.
        return result.get().items.get(0);
    }

    /**
     * Runs the request that the follow-list screen makes for the user's own uid and returns the
     * people's titles in order.
     */
    private List<String> followListOnScreen(Flap$FollowListType type) {
        AtomicReference<Object> page = new AtomicReference<>();
        FollowListRequest.startFetch(new FollowListRequest(manager, manager.currentUser), uid, null, type, true, null,
                new ResultCallback2<Object>() {
                    @Override
                    public void notifySuccess(Object result) {
                        page.set(result);
                    }

                    @Override
                    public void notifyFailure(String message) {
                        // A failure message is stored too, so the wait ends and the instanceof
                        // check below reports the message.
                        page.set(message);
                    }
                });
        assertTrue(ServerCalls.await(() -> page.get() != null));
        assertTrue(String.valueOf(page.get()), page.get() instanceof FLObject);
        // The untyped result is converted through JSON into UserListResult to read its items.
        UserListResult list = JsonMapper.fromJson(JsonMapper.toJson(page.get()), UserListResult.class);
        List<String> names = new ArrayList<>();
        for (FeedSectionLink person : list.items) {
            names.add(person.title);
        }
        return names;
    }

    private static String otherPerson(String name) throws Exception {
        // Creates the account through the server's create path with 0 as the id; "Olive Other"
        // gives an email of "Olive.Other" plus the time plus "@example.org", URL-encoded together
        // with the name.
        JsonObject created = ServerCalls.get("/v1/flipboard/create/0?email=" + URLEncoder.encode(name.replace(' ', '.') + System.nanoTime() + "@example.org", "UTF-8")
                + "&password=other-pass&realName=" + URLEncoder.encode(name, "UTF-8"));
        // The new account's id is read from userInfo.userid in the answer.
        return created.getAsJsonObject("userInfo").get("userid").getAsString();
    }

    private static List<String> following(String uid) {
        // Checked exceptions are rethrown as AssertionError so this can run inside a
        // BooleanSupplier passed to await.
        try {
            List<String> names = new ArrayList<>();
            // Reads the server's FOLLOWING list directly, independent of the app's own state.
            JsonObject list = ServerCalls.get("/v1/social/followList/" + uid + "?listType=FOLLOWING&serviceUserid=" + uid);
            for (JsonElement e : list.getAsJsonArray("items")) {
                names.add(e.getAsJsonObject().get("title").getAsString());
            }
            return names;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
