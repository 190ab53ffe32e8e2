/*
 * Supplies a list view with feed items from a search: each row shows the item's image, its title
 * and a short source label. setItems supplies the list, and every change notifies the view so it
 * asks again for getCount and getView. Rows are recycled: an ItemViewHolder stored as the row's
 * tag keeps the found child views, so each view lookup runs once per inflated row.
 */
package flipboard.gui.discovery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.TextDisplay;
import flipboard.model.FeedItem;

import java.util.List;

final class SectionSearchAdapter extends BaseAdapter {
    final SectionSearchView searchView;
    List<FeedItem> items;

    private SectionSearchAdapter(SectionSearchView searchView) {
        super();
        this.searchView = searchView;
    }

    SectionSearchAdapter(SectionSearchView searchView, byte unused) {
        this(searchView);
    }

    @Override
    public final Object getItem(int i) {
        return this.getFeedItem(i);
    }

    /**
     * Reports zero rows while no list has been set, so the view asks for no rows before the first
     * setItems.
     */
    @Override
    public final int getCount() {
        int size;
        if (this.items != null) {
            size = this.items.size();
        } else {
            size = 0;
        }
        return size;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so clear below empties that same list for
     * the caller too.
     */
    public final void setItems(List<FeedItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Returns null while no list is set; with a list, an index out of range throws from List.get.
     */
    public final FeedItem getFeedItem(int i) {
        FeedItem item;
        if (this.items != null) {
            item = this.items.get(i);
        } else {
            item = null;
        }

        return item;
    }

    /**
     * Does nothing and sends no notification before the first setItems.
     */
    public final void clear() {
        if (this.items != null) {
            this.items.clear();
            this.notifyDataSetChanged();
        }

    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    /**
     * A recycled row already carries its holder as its tag, so only a new row is inflated and
     * searched for its child views.
     */
    @Override
    public final View getView(int pos, View rowView, ViewGroup viewGroup) {
        ItemViewHolder viewHolder;

        View view;
        if (rowView == null) {
            view = View.inflate(this.searchView.getContext(), R.layout.debug_item_row, null);
            viewHolder = new ItemViewHolder();

            viewHolder.image = (FLImageView) view.findViewById(R.id.debug_item_row_image);
            viewHolder.titleView = (TextDisplay) view.findViewById(R.id.debug_item_row_title);
            viewHolder.subtextView = (TextDisplay) view.findViewById(R.id.debug_item_row_subtext);

            view.setTag(viewHolder);
        } else {
            view = rowView;
            viewHolder = (ItemViewHolder) rowView.getTag();
        }

        FeedItem fi = (FeedItem) this.items.get(pos);
        viewHolder.image.setImage(fi.getImage());
        viewHolder.titleView.setText(fi.getTitle());
        // The label comes from the first field that is set: partner id, then feed host, then
        // author username, then display name; if none is set, the label is empty.
        String subtext = "";
        if (fi.partnerID != null) {
            subtext = fi.partnerID;
        } else if (fi.feedUrl != null) {
            String url = fi.feedUrl.replace("www.", "").replace("http://", "").replace("https://", "");
            subtext = url.split("(/)")[0];
        } else if (fi.authorUsername != null) {
            subtext = "@" + fi.authorUsername;
        } else if (fi.authorDisplayName != null) {
            subtext = "@" + fi.authorDisplayName;
        }
        viewHolder.subtextView.setText(subtext);

        return view;
    }

}
