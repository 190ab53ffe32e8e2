/*
 * Search-result row that stands for a category and holds that category's results in children until
 * it is expanded. Items sort by categoryWeight, highest first, then by category text. expand acts
 * only while the expanded flag is still true, which it is from construction, and clears it: it
 * sorts the children with the owner view as comparator, inserts them into the owner's search
 * adapter starting at this item's index, and moves them into visibleItems.
 */
package flipboard.gui;

import flipboard.model.SearchResultItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SearchCategoryItem extends SearchResultItem implements Comparable {
    List<SearchResultItem> children;
    boolean expanded;
    final FLSearchView owner;
    List<SearchResultItem> visibleItems;

    @Override
    public final int compareTo(Object obj) {
        SearchResultItem another = (SearchResultItem) obj;
        // Example: weights 0.8 and 0.5 give -1, so this item sorts first; equal weights fall back
        // to comparing category strings.
        return this.categoryWeight > another.categoryWeight ? -1 : this.categoryWeight < another.categoryWeight ? 1 : this.category.compareTo(another.category);
    }

    public SearchCategoryItem(FLSearchView owner, String name, float weight, float aggregateWeight) {
        this.children = new ArrayList();
        this.visibleItems = new ArrayList();
        this.owner = owner;
        this.category = name;
        this.categoryWeight = weight;
        this.categoryListWeight = aggregateWeight;
        this.expanded = true;
        this.feedType = FEED_TYPE_COLLAPSED;
    }

    public final void expand() {
        if (this.expanded) {
            this.expanded = false;
            this.visibleItems.remove(this);
            // Children are inserted starting at this item's own index and p advances per child, so
            // they keep their sorted order and this item moves down past them.
            int p = this.owner.newSearchAdapter.items.indexOf(this);
            Collections.sort(this.children, this.owner);
            for (SearchResultItem child : this.children) {
                this.visibleItems.add(child);
                this.owner.newSearchAdapter.insertItem(p, child);
                p++;
            }
            // The children are moved out, so the item no longer holds them once expanded.
            this.children.clear();
            Collections.sort(this.visibleItems, this.owner);
        }
    }
}
