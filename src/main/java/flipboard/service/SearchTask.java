/*
 * Runs one section search against Flap and reports through a SearchCallback. searchType sets the
 * query parameters and also decides how the response is read: MEDIUM2 and MORE parse one
 * SearchResultStream of categories, while MEDIUM and any other type read SearchResultItems one at
 * a time. performRequest reads query, searchType, seeMoreKey, offset, requestId and listener, so
 * these must be set before the task runs. The listener is cleared when the run ends, so each
 * search needs a fresh one.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonIterator;
import flipboard.json.JsonMapper;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.model.SearchResultStream;
import flipboard.util.Log;

import java.io.IOException;
import java.util.List;

public final class SearchTask extends FlapTask {
    SearchCallback listener;
    String query;
    long requestId;
    String seeMoreKey;
    Flap$SearchType searchType;
    int offset;
    final Flap flap;

    SearchTask(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final void performRequest() {
        String url;
        boolean stream;

        // MEDIUM asks for medium categories but its response is still read item by item.
        if (this.searchType == Flap$SearchType.MEDIUM) {
            url = this.flap.buildUrl("/v1/social/sectionSearch", this.user, "q", this.query, "categories", "medium");
            stream = false;
        } else if (this.searchType == Flap$SearchType.MEDIUM2) {
            url = this.flap.buildUrl("/v1/social/sectionSearch", this.user, "q", this.query, "categories", "medium2", "nostream", "true");
            stream = true;
        } else if (this.searchType == Flap$SearchType.MORE) {
            // MORE sends the same parameters as MEDIUM2 plus see_more, taken from seeMoreKey, to
            // ask for the next page of categories.
            url = this.flap.buildUrl("/v1/social/sectionSearch", this.user, "q", this.query, "categories", "medium2", "nostream", "true", "see_more", seeMoreKey);
            stream = true;
        } else {
            url = this.flap.buildUrl("/v1/social/sectionSearch", this.user, "q", this.query);
            stream = false;
        }

        Log log = Flap.log;
        try {
            Response response = Flap.execute(NetworkManager.instance.newRequestBuilder().
                    url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build());

            // A non-200 status becomes an IOException passed to onError, and onEmpty is not called
            // on that path.
            if (response.code() != 200) {
                this.listener.onError(new IOException("Unexpected response from flap: " +
                        response.message()), this.query, this.requestId);
            } else {
                if (stream) {
                    SearchResultStream resultStream =
                            JsonMapper.parse(NetworkManager.instance.openStream(response),
                                    SearchResultStream.class);
                    // A null parse result reports an error and returns; the outer finally still
                    // clears the listener.
                    if (resultStream == null) {
                        this.listener.onError(new IOException("Error parsing response"), this.query, this.requestId);
                        return;
                    }
                    List<SearchResultCategory> categories = resultStream.stream;
                    // Only MEDIUM2 and MORE set stream to true, so exactly one of these two
                    // branches runs here.
                    if (this.searchType == Flap$SearchType.MEDIUM2) {
                        new StringBuilder("search category results size: ").append(categories.size());
                        this.listener.onCategories(this.query, categories, this.requestId);
                    } else if (this.searchType == Flap$SearchType.MORE) {
                        this.listener.onMoreCategories(this.query, categories, this.offset, this.requestId);
                    }
                } else {
                    JsonIterator<SearchResultItem> iterator =
                            JsonMapper.parseIterator(NetworkManager.instance.openStream(response),
                                    SearchResultItem.class);
                    try {
                        while (iterator.hasNext()) {
                            SearchResultItem item = iterator.next();
                            // Items with no category are dropped without any callback.
                            if ((item == null) || (item.category == null))
                                continue;
                            // An exception thrown by the listener for one item is logged, and the
                            // remaining items are still delivered.
                            try {
                                this.listener.onItem(this.query, item);
                            } catch (Throwable t) {
                                Log.mainLog.warn("error in flap notify: %3E", t);
                            }
                        }
                    } finally {
                        // The iterator is closed even when reading or parsing an item throws.
                        iterator.close();
                    }
                }
                // Called after every successful 200 response, including when categories or items
                // were delivered, so it signals the end of results and not only an empty result.
                this.listener.onEmpty(this.query, this.requestId);
            }
        } catch (IOException e) {
            // Network and parse failures that surface as IOException end up here.
            this.listener.onError(e, this.query, this.requestId);
        } finally {
            this.listener = null;
        }
    }
}
