/*
 * Holds one search category's title, its results and the id that fetches more, as read from a
 * streamed search response.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

/**
 * The results of one search category; moreResult is the id that fetches more of them.
 */
public class SearchResultCategory extends JsonModel {
    public String category;
    public String categoryTitle;
    public List<SearchResultItem> searchResultItems;
    public String moreResult;
    /**
     * Local matches are shown right after this category.
     */
    public boolean showLocalResultNext;
}
