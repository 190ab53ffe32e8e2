/*
 * Callbacks for a selected item, a changed or removed item, an updated or erased first item, and
 * errors.
 */
package flipboard.service;

import flipboard.model.FeedItem;

public interface FeedItemListener {

    public void onItemSelected(FeedItem selected);
    public void onItemChanged(FeedItem changed, boolean removed);
    public void onItemUpdated(FeedItem first, boolean erased);
    public void onError(Exception ex);

}
