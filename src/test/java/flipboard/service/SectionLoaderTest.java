package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.io.NetworkManager;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.testing.AppHost;
import flipboard.toolbox.MessageListener;

/**
 * Loading sections through SectionLoader's updateFeed stream: a refresh of the user's sections,
 * cached items sent up and answered as abbreviations, the stream's control items (relogin,
 * governor), the 418 maintenance answer, and user metadata of another user left alone.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionLoaderTest {
    private FlipboardManager manager;

    @Before
    public void start() throws Exception {
        AppHost.pointAtLocalServer();
        AppHost.settle();
        manager = FlipboardManager.sharedInstance;
    }

    @Test
    public void refreshLoadsTheUsersSectionsAndReusesCachedItems() throws Exception {
        ServerCalls.signUp("Fern Feed");
        User user = manager.currentUser;
        Section science = user.addSection(new Section("flipboard/topic/science", "Science", "flipboard", null, false), "test");
        Section food = user.addSection(new Section("flipboard/topic/food", "Food", "flipboard", null, false), "test");
        Section cover = user.coverStoriesSection;
        Ends ends = new Ends(cover, science, food);

        user.refreshSections(false);
        assertTrue("refresh did not end", ServerCalls.await(() -> ends.all() && !manager.isRefreshing()));
        assertTrue(titles(science).toString(), titles(science).contains("Counting bees with a microphone"));
        assertTrue(titles(food).toString(), titles(food).contains("Dumplings, folded twelve ways"));
        // cover stories are the top items of the user's sections
        assertTrue(titles(cover).toString(), titles(cover).contains(titles(science).get(0)));

        // a second load sends the held items up; the server answers them by id and the app keeps its own
        FeedItem held = science.items.get(0);
        ends.reset();
        assertTrue(science.fetchItems(true, null, null));
        assertTrue(ServerCalls.await(() -> ends.of(science) != null));
        assertSame(held, science.items.get(0));
        assertEquals(Boolean.FALSE, ends.of(science).get("relogin"));
    }

    @Test
    public void serviceSectionWithoutAnAccountAsksForRelogin() {
        Section socialnet = new Section("socialnet", "Socialnet", "socialnet", null, true);
        List<Object> relogin = new ArrayList<>();
        socialnet.addObserver((MessageListener<Section, Section$Message, Object>) (s, message, data) -> {
            if (message == Section$Message.RELOGIN) {
                relogin.add(data);
            }
        });
        Ends ends = new Ends(socialnet);
        assertTrue(socialnet.fetchItems(true, null, null));
        assertTrue(ServerCalls.await(() -> ends.of(socialnet) != null));

        assertEquals(Collections.singletonList("socialnet"), relogin);
        assertEquals(Boolean.TRUE, ends.of(socialnet).get("relogin"));
        assertTrue(socialnet.needsRefresh());
        assertFalse(socialnet.hasItems());
    }

    @Test
    public void governorAndMaintenanceEndTheLoadWithTheirErrors() throws Exception {
        Section travel = new Section("flipboard/topic/travel", "Travel", "flipboard", null, false);
        List<Object> errors = Collections.synchronizedList(new ArrayList<>());
        travel.addObserver((MessageListener<Section, Section$Message, Object>) (s, message, data) -> {
            if (message == Section$Message.EXCEPTION) {
                errors.add(data);
            }
        });
        Ends ends = new Ends(travel);

        AppHost.server().setGovernor("Slow down a little");
        try {
            assertTrue(travel.fetchItems(true, null, null));
            assertTrue(ServerCalls.await(() -> ends.of(travel) != null));
        } finally {
            AppHost.server().setGovernor(null);
        }
        assertEquals(errors.toString(), 1, errors.size());
        Flap$GovernorException governor = (Flap$GovernorException) errors.get(0);
        assertEquals("Slow down a little", governor.item.alertMessage);
        assertEquals(Boolean.FALSE, ends.of(travel).get("changes"));

        errors.clear();
        ends.reset();
        AtomicInteger maintenanceCalls = new AtomicInteger();
        AppHost.server().setMaintenance(true, "back soon");
        try {
            assertTrue(travel.fetchItems(true, x -> maintenanceCalls.incrementAndGet(), null));
            assertTrue(ServerCalls.await(() -> ends.of(travel) != null));
            AppHost.settle();
        } finally {
            AppHost.server().setMaintenance(false, null);
        }
        assertEquals(1, maintenanceCalls.get());
        assertEquals(errors.toString(), 1, errors.size());
        assertTrue(errors.get(0) instanceof Flap$ServiceDownForMaintenanceException);
        assertEquals(Boolean.FALSE, ends.of(travel).get("changes"));

        // once the server is back the same section loads
        ends.reset();
        assertTrue(travel.fetchItems(true, null, null));
        assertTrue(ServerCalls.await(() -> ends.of(travel) != null));
        assertEquals(Boolean.TRUE, ends.of(travel).get("changes"));
        assertTrue(travel.hasItems());
    }

    @Test
    public void feedSentBeforeTheUidCameBackLeavesTheAccount() throws Exception {
        String uid = ServerCalls.signUp("Una Early");
        User user = manager.currentUser;
        assertTrue(ServerCalls.await(() -> !user.isLoggedOut()));
        // the feed goes out with no uid, so the server makes another anonymous user for it; the
        // uid and the account come back before its answer does
        user.uid = "0";
        NetworkManager.instance.httpClient.interceptors().add(chain -> {
            user.uid = uid;
            return chain.proceed(chain.request());
        });
        Section travel = new Section("flipboard/topic/travel", "Travel", "flipboard", null, false);
        Ends ends = new Ends(travel);
        assertTrue(travel.fetchItems(true, null, null));
        assertTrue(ServerCalls.await(() -> ends.of(travel) != null));
        AppHost.settle();
        assertEquals(uid, user.uid);
        assertFalse("the other user's services took the account away", user.isLoggedOut());
    }

    private static List<String> titles(Section section) {
        List<String> titles = new ArrayList<>();
        if (section.items != null) {
            for (FeedItem item : section.items) {
                titles.add(item.title);
            }
        }
        return titles;
    }

    /** The END_UPDATE summary each section last sent. */
    private static final class Ends {
        private final List<Section> sections = new ArrayList<>();
        private final List<FLObject> summaries = Collections.synchronizedList(new ArrayList<>());

        Ends(Section... watched) {
            for (Section section : watched) {
                sections.add(section);
                summaries.add(null);
                section.addObserver((MessageListener<Section, Section$Message, Object>) (s, message, data) -> {
                    if (message == Section$Message.END_UPDATE) {
                        summaries.set(sections.indexOf(s), (FLObject) data);
                    }
                });
            }
        }

        FLObject of(Section section) {
            return summaries.get(sections.indexOf(section));
        }

        boolean all() {
            return !summaries.contains(null);
        }

        void reset() {
            Collections.fill(summaries, null);
        }
    }
}
