/*
 * Callbacks for a search: categories loaded, with a finished flag and search id, and a search
 * selected by id.
 */
package flipboard.gui;

import flipboard.model.SearchResultCategory;

import java.util.List;

public interface SearchResultsListener {
    void onCategoriesLoaded(List<SearchResultCategory> categories, boolean finished, long searchId);

    void onSearchSelected(long searchId);
}
