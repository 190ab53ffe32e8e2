/*
 * Receives the results of a search: a full category list, a later page of categories at an offset,
 * single items, an error, or an end signal. Every call carries the query, and all but onItem also
 * carry the request id of the search.
 */
package flipboard.service;

import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;

import java.util.List;

public interface SearchCallback {
    public void onCategories(String query, List<SearchResultCategory> categories, long requestId);
    public void onMoreCategories(String query, List<SearchResultCategory> categories, int offset,
                                 long requestId);
    public void onError(Throwable e, String query, long requestId);
    public void onItem(String query, SearchResultItem item);
    public void onEmpty(String query, long requestId);
}
