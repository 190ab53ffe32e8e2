/*
 * Adds a header kind, a service and a category list to a content drawer row.
 */
package flipboard.model;

/**
 * A header row in the content drawer's search results: a top header names a list of categories, a
 * sub header one category.
 */
public class SearchResultHeader extends ContentDrawerListItemBase {
    public SearchResultHeader$HeaderType type;
    public String service;
    public String categoryList;

    @Override
    public String getService() {
        return service;
    }

    @Override
    public int getItemType() {
        // Always the same value, whatever the header kind.
        return 14;
    }
}
