package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.testing.AppHost;

/**
 * Search as the search screen runs it through SearchManager: the full search's item stream, the
 * categories of the medium search and a category's "see more", and the local suggestions from the
 * user's own sections.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchManagerTest {

    @Test
    public void searchAnswersItemsCategoriesAndMore() throws Exception {
        AppHost.pointAtLocalServer();
        AppHost.settle();
        SearchManager search = new SearchManager(true);

        Results full = new Results();
        search.search("travel", Flap$SearchType.FULL, full, null, -1);
        assertTrue(ServerCalls.await(full.ended::get));
        assertEquals("top_result", full.items.get(0).category);
        assertEquals("Travel", full.items.get(0).title);
        assertTrue(full.titles().toString(), full.titles().contains("Open Road Journal"));

        Results medium = new Results();
        search.search("travel", Flap$SearchType.MEDIUM2, medium, null, -1);
        assertTrue(ServerCalls.await(medium.ended::get));
        List<String> categories = new ArrayList<>();
        for (SearchResultCategory c : medium.categories.get()) {
            categories.add(c.category);
        }
        assertEquals("top_result", categories.get(0));
        assertTrue(categories.toString(), categories.contains("source"));

        Results more = new Results();
        search.search("a", Flap$SearchType.MORE, more, "topic", -1);
        assertTrue(ServerCalls.await(more.ended::get));
        SearchResultCategory topics = more.categories.get().get(0);
        assertEquals("topic", topics.category);
        assertTrue(String.valueOf(topics.searchResultItems.size()), topics.searchResultItems.size() > 3);

        Results none = new Results();
        search.search("zzqx", Flap$SearchType.FULL, none, null, -1);
        assertTrue(ServerCalls.await(none.ended::get));
        assertEquals(Collections.emptyList(), none.items);
    }

    @Test
    public void suggestionsComeFromTheUsersOwnSections() throws Exception {
        AppHost.pointAtLocalServer();
        AppHost.settle();
        ServerCalls.signUp("Sue Suggest");
        FlipboardManager.sharedInstance.currentUser.addSection(new Section("flipboard/topic/science", "Science", "flipboard", null, false), "test");

        AtomicReference<List<SearchResultItem>> local = new AtomicReference<>();
        new SearchManager(true).suggest("sci", (results, seen) -> local.set(results));
        assertEquals(1, local.get().size());
        assertEquals("flipboard/topic/science", local.get().get(0).remoteid);
    }

    /** The answers of one search. */
    private static final class Results implements SearchCallback {
        final List<SearchResultItem> items = Collections.synchronizedList(new ArrayList<>());
        final AtomicReference<List<SearchResultCategory>> categories = new AtomicReference<>();
        final AtomicBoolean ended = new AtomicBoolean();

        List<String> titles() {
            List<String> titles = new ArrayList<>();
            for (SearchResultItem item : items) {
                titles.add(item.title);
            }
            return titles;
        }

        @Override
        public void onCategories(String query, List<SearchResultCategory> list, long requestId) {
            categories.set(list);
        }

        @Override
        public void onMoreCategories(String query, List<SearchResultCategory> list, int offset, long requestId) {
            categories.set(list);
        }

        @Override
        public void onError(Throwable e, String query, long requestId) {
            throw new AssertionError(e);
        }

        @Override
        public void onItem(String query, SearchResultItem item) {
            items.add(item);
        }

        @Override
        public void onEmpty(String query, long requestId) {
            ended.set(true);
        }
    }
}
